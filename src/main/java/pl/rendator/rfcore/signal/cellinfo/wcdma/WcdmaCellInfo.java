/*
 * Marker type for WCDMA cell states, used as the parameter type of WcdmaDispatch.
 */
package pl.rendator.rfcore.signal.cellinfo.wcdma;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

public interface WcdmaCellInfo extends CellStrategy {
}
