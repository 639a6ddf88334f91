package pl.rendator.rfcore.signal.n1.z.wcdma;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;

/**
 * Marker type that selects the WCDMA branch of the CellFactory dispatch.
 */
public interface WcdmaCellInfo extends CellStrategy {
}
