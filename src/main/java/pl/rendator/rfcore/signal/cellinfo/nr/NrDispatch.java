/*
 * Routes an NR cell state to CellFactory.updateNr, completing in one static call the double
 * dispatch that CellInfoNr2.accept starts.
 */
package pl.rendator.rfcore.signal.cellinfo.nr;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public final class NrDispatch {

    public static CellStrategy dispatch(NrCellInfo state, CellFactory visitor, Object arg) {
        return visitor.updateNr(state, arg);
    }
}
