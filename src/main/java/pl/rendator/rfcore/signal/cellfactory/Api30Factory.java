/*
 * Supplies its own cell classes for _2G, _3G, _4G and _5G, passing signalSource only to the 3G
 * one, and sends any other type plus every update and CellInfo conversion to the delegate. Wrapped
 * around Api29NrFactory, for example, createCell(_5G) yields CellInfoNrBands and Api29NrFactory's
 * _5G branch is not reached.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import app.reflect.Accessor;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmRssiCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteBandsCellInfo;
import pl.rendator.rfcore.signal.cellinfo.nr.CellInfoNrBands;
import pl.rendator.rfcore.signal.cellinfo.wcdma.CellInfoWcdmaEcNo;

/**
 * Factory for API level >= 30
 *
 * Allows building GsmRssiCellInfo, LteBandsCellInfo, CellInfoNrBands and CellInfoWcdmaEcNo
 */
@TargetApi(value = 30)
public class Api30Factory extends DelegatingCellFactory {

	/**
	 * Used only for the 3G cell.
	 */
	private final Accessor signalSource;

	public Api30Factory(CellFactory delegate, Accessor signalSource) {
		super(delegate);
		this.signalSource = signalSource;
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmRssiCellInfo(registered, role);
			case _3G:
				return new CellInfoWcdmaEcNo(registered, role, signalSource);
			case _4G:
				return new LteBandsCellInfo(registered, role);
			case _5G:
				return new CellInfoNrBands(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}
}
