package pl.rendator.rfcore.signal.cells.provider;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * Interface for cell providers that deliver information about
 * cells in a LiveData structure.
 */
public interface CellsProvider {

    /**
     * The returned LiveData emits a new list on each update; an empty list means no cells were
     * reported or none could be mapped.
     */
    LiveData<List<CellStrategy>> getCells();

}
