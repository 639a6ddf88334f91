/*
 * Base of the API-level factories, which nest through their constructors. A subclass handles its
 * own types and calls super for the rest, so the outermost factory that matches decides the
 * result. For example, Api26Factory wrapping Api24Factory returns its own class for _2G but
 * Api24Factory's class for _3G.
 */
package pl.rendator.rfcore.signal.cellfactory;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cells.strategy.DualCellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCell;
import pl.rendator.rfcore.signal.cellinfo.lte.LteCell;
import pl.rendator.rfcore.signal.cellinfo.nr.NrCellInfo;
import pl.rendator.rfcore.signal.cellinfo.wcdma.WcdmaCellInfo;

/**
 * Implementation of CellFactory that forwards every call to the delegated factory instance,
 * or returns null when there is none. Subclasses override the methods they handle themselves.
 */
public class DelegatingCellFactory implements CellFactory {

	/**
	 * May be null; it is never reassigned, so the chain is fixed once built.
	 */
	private final CellFactory delegate;

	public DelegatingCellFactory(CellFactory delegate) {
		this.delegate = delegate;
	}

	@Override
	public CellStrategy updateGsm(GsmCell cell, Object updateInfo) {
		return delegate == null ? null : delegate.updateGsm(cell, updateInfo);
	}

	@Override
	public CellStrategy updateWcdma(WcdmaCellInfo cell, Object updateInfo) {
		return delegate == null ? null : delegate.updateWcdma(cell, updateInfo);
	}

	@Override
	public CellStrategy createFromCellInfo(Object cellInfo) {
		return delegate == null ? null : delegate.createFromCellInfo(cellInfo);
	}

	@Override
	public CellStrategy updatePair(DualCellStrategy pair, Object update) {
		// Pair updates and combine are not matched on type here, so they reach the delegate unless
		// a subclass overrides them.
		return delegate == null ? null : delegate.updatePair(pair, update);
	}

	@Override
	public CellStrategy combine(CellStrategy current, CellStrategy primary) {
		return delegate == null ? null : delegate.combine(current, primary);
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		return delegate == null ? null : delegate.createCell(radioType, registered, role);
	}

	@Override
	public CellStrategy updateLte(LteCell cell, Object updateInfo) {
		return delegate == null ? null : delegate.updateLte(cell, updateInfo);
	}

	@Override
	public CellStrategy updateNr(NrCellInfo cell, Object updateInfo) {
		return delegate == null ? null : delegate.updateNr(cell, updateInfo);
	}
}
