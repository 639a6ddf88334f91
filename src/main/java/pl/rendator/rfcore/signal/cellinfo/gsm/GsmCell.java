package pl.rendator.rfcore.signal.cellinfo.gsm;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * Abstraction for 2G cells, used for visitor double dispatch.
 */
public interface GsmCell extends CellStrategy {

}
