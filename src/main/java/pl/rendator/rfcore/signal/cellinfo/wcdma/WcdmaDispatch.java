/*
 * Routes a WCDMA cell state to CellFactory.updateWcdma, completing in one static call the double
 * dispatch that CellInfoWcdma2.accept starts.
 */
package pl.rendator.rfcore.signal.cellinfo.wcdma;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public final class WcdmaDispatch {

    public static CellStrategy dispatch(WcdmaCellInfo state, CellFactory visitor, Object arg) {
        return visitor.updateWcdma(state, arg);
    }
}
