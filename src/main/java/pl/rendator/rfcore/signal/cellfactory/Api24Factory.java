/*
 * Overrides only createCell, returning its own cell classes for _2G, _3G and _4G. _5G and other
 * types, together with every update and CellInfo conversion call, go to the delegate. When it
 * wraps another factory, its cases take precedence over that factory's for these three types.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import app.reflect.Accessor;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmArfcnCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteEarfcnCellInfo;
import pl.rendator.rfcore.signal.cellinfo.wcdma.CellInfoWcdmaUarfcn;

/**
 * Factory for API level >= 24
 *
 * Allows building GsmArfcnCellInfo, CellInfoWcdmaUarfcn and LteEarfcnCellInfo
 */
@TargetApi(value = 24)
public class Api24Factory extends DelegatingCellFactory {

	/**
	 * Passed only to the 3G cell constructor.
	 */
	private final Accessor signalSource;

	public Api24Factory(CellFactory delegate, Accessor signalSource) {
		super(delegate);
		this.signalSource = signalSource;
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmArfcnCellInfo(registered, role);
			case _3G:
				return new CellInfoWcdmaUarfcn(registered, role, signalSource);
			case _4G:
				return new LteEarfcnCellInfo(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}
}
