package pl.rendator.rfcore.signal.cells.provider;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.livedata.LiveDataTransformer;
import app.log.AppLog;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Cell provider that pairs EN-DC secondary cells with their primary cells
 * into dual connectivity cells.
 */
public class FilteredCellsProvider implements CellsProvider {

    private static final String TAG = "f";

    private final CellFactory mapper;

    private final LiveData<List<CellStrategy>> cells;


    public FilteredCellsProvider(CellsProvider cellsProvider,
                                 CellFactory mapper,
                                 LiveDataTransformer liveDataTransformer) {
        this.mapper = mapper;

        this.cells = liveDataTransformer
                .map(
                       cellsProvider.getCells(),
                        (cells) -> filterCells(cells)
                );
    }

    /**
     * Kept raw so it fits the lambda passed to the transformer; the list elements are CellStrategy
     * values.
     */
    private List filterCells(List cells) {
        return pairDualCells(cells);
    }

    @Override
    public LiveData<List<CellStrategy>> getCells() {
        return cells;
    }


    /**
     * Goes through the list of cells and joins any NSA cells (ENDC secondaries) with their primary
     * into a single dual-connectivity strategy. If there are more than one primary/more than one
     * secondary cells, then the secondaries are matched to the primaries based on the ordering
     * of the cells in list.
     *
     * @param cells full list of cells
     * @return list of simple and dual connectivity cells
     */
    protected List<CellStrategy> pairDualCells(List<CellStrategy> cells) {
        List<CellStrategy> newCells = new ArrayList<>();

        if (cells == null) {
            return newCells;
        }

        List<CellStrategy> primaries = new ArrayList<>();
        List<CellStrategy> secondaries = new ArrayList<>();


        // Cells that are already dual are left out so they are never paired a second time; NONE
        // and UNKNOWN roles fall through the switch.
        for (CellStrategy c: cells) {
            if (c.isDual()) {
                continue;
            }

            switch (c.getRole()) {
                case PRIMARY:
                    primaries.add(c);
                    break;

                case SECONDARY:
                    secondaries.add(c);
                    break;
            }
        }

        if (primaries.size() > 1) {
            AppLog.error(TAG, "More than one primary cell found: " + primaries);
        }

        // Without secondaries the input list itself is returned, not a copy.
        if (secondaries.size() == 0) {
            return cells;
        }

        if (secondaries.size() > 1) {
            AppLog.error(TAG, "More than one secondary cell found: " + secondaries);
        }

        // Secondaries without any primary are passed through unpaired, in the original list.
        if (primaries.size() == 0) {
            AppLog.error(TAG, "No primary cell found for secondary: " + secondaries);
            return cells;
        }
        
        Iterator<CellStrategy> primariesIterator = primaries.iterator();
        // Safe to call next() once because at least one primary exists at this point.
        CellStrategy currentPrimary = primariesIterator.next();

        for (CellStrategy entry: cells) {
            // Primaries stay in the output as separate entries next to the combined dual cells.
            if (entry.isDual() || entry.getRole() != CellStrategy.CellRole.SECONDARY) {
                newCells.add(entry);

            } else {

                // For example, with primaries P1 and P2 and secondaries S1, S2 and S3, the result
                // pairs S1 with P1, S2 with P2 and S3 with P2.
                newCells.add(this.mapper.combine(entry, currentPrimary));

                // the next secondary is paired with the next primary; the last primary is reused
                if (primariesIterator.hasNext()) {
                    currentPrimary = primariesIterator.next();
                }
            }

        }

        AppLog.debug(TAG, "New simple/dual cells: " + newCells);

        return newCells;
    }

}
