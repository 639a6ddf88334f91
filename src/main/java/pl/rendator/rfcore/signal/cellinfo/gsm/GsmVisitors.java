package pl.rendator.rfcore.signal.cellinfo.gsm;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * 2G-specific extensions for Visitor pattern.
 */
public final class GsmVisitors {

  /**
   * Defines proper double dispatch.
   *
   * @param gsm source
   * @param cellFactory factory
   * @param source source
   * @return built strategy
   */
  public static CellStrategy accept(GsmCell gsm, CellFactory cellFactory,
      Object source) {
    // Routes a GSM cell to the factory's GSM update, passing source through unchanged.
    return cellFactory.updateGsm(gsm, source);
  }

}
