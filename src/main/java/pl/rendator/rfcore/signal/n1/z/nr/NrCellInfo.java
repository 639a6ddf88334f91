package pl.rendator.rfcore.signal.n1.z.nr;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * Marker type that selects the NR branch of the CellFactory dispatch.
 */
public interface NrCellInfo extends CellStrategy {
}
