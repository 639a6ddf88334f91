/*
 * Marker type for NR cell states, used as the parameter type of NrDispatch.
 */
package pl.rendator.rfcore.signal.cellinfo.nr;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

public interface NrCellInfo extends CellStrategy {
}
