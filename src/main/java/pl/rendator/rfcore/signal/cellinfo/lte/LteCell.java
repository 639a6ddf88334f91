package pl.rendator.rfcore.signal.cellinfo.lte;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * Abstraction for 4G cells, used for visitor double dispatch.
 */
public interface LteCell extends CellStrategy {

}
