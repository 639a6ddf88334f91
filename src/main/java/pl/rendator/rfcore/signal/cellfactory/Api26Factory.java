/*
 * Overrides only createCell, with its own classes for _2G and _4G. _3G, _5G and other types, plus
 * every update and CellInfo conversion call, fall through to the delegate. There is no 3G case
 * here, so 3G cells come from whichever delegate handles that type.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmTimingAdvanceCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteSignalQualityCellInfo;

/**
 * Factory for API level >= 26
 *
 * Allows building GsmTimingAdvanceCellInfo, LteSignalQualityCellInfo
 */
@TargetApi(value = 26)
public class Api26Factory extends DelegatingCellFactory {

	public Api26Factory(CellFactory delegate) {
		super(delegate);
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmTimingAdvanceCellInfo(registered, role);
			case _4G:
				return new LteSignalQualityCellInfo(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}
}
