package pl.rendator.rfcore.signal.cellinfo.lte;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * 4G-specific extensions for Visitor pattern.
 */
public final class LteVisitors {

  /**
   * Defines proper double dispatch.
   *
   * @param lte source
   * @param cellFactory factory
   * @param source source
   * @return built strategy
   */
  public static CellStrategy accept(LteCell lte, CellFactory cellFactory,
      Object source) {
    // Routes an LTE cell to the factory's LTE update, passing source through unchanged.
    return cellFactory.updateLte(lte, source);
  }

}
