/*
 * Replaces createCell results for _2G, _3G and _4G with its own classes and forwards everything
 * else, including _5G, updates and CellInfo conversion, to the delegate. Placed outside
 * Api24Factory or Api26Factory, its three cases shadow theirs, so those factories' _2G, _3G and
 * _4G branches run only if they are called directly.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import app.reflect.Accessor;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmOperatorStringCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteBandwidthCellInfo;
import pl.rendator.rfcore.signal.cellinfo.wcdma.CellInfoWcdmaPlmn;

/**
 * Factory for API level >= 28
 *
 * Allows building GsmOperatorStringCellInfo, LteBandwidthCellInfo and CellInfoWcdmaPlmn
 */
@TargetApi(value = 28)
public class Api28Factory extends DelegatingCellFactory {

	/**
	 * Handed only to the 3G cell.
	 */
	private final Accessor signalSource;

	public Api28Factory(CellFactory delegate, Accessor signalSource) {
		super(delegate);
		this.signalSource = signalSource;
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmOperatorStringCellInfo(registered, role);
			case _3G:
				return new CellInfoWcdmaPlmn(registered, role, signalSource);
			case _4G:
				return new LteBandwidthCellInfo(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}
}
