/*
 * Adds 5G support: converts framework NR cell records into cells built by the provider's factory,
 * and applies later NR identity or strength objects to clones of an existing cell. createCell also
 * supplies its own classes for _2G and _4G and leaves _3G and other types to the delegate. The
 * delegate also receives every non-NR CellInfo and every update for another radio.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;
import app.log.AppLog;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmBitErrorCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteRssiCellInfo;
import pl.rendator.rfcore.signal.cellinfo.nr.CellInfoNr2;
import pl.rendator.rfcore.signal.cellinfo.nr.NrCellInfo;

@TargetApi(value = 29)
public class Api29NrFactory extends DelegatingCellFactory {

	private static final String logTag = "f";
	private final javax.inject.Provider<CellFactory> cellFactoryProvider;

	public Api29NrFactory(CellFactory delegate, javax.inject.Provider<CellFactory> cellFactoryProvider) {
		super(delegate);
		this.cellFactoryProvider = cellFactoryProvider;
	}

	private CellStrategy createNrSignal(CellInfoNr nr) {
		// getCellIdentity and getCellSignalStrength on CellInfoNr return the general framework
		// types, so they are narrowed to their NR forms. The provider's factory must return a
		// CellInfoNr2 for _5G or the outer cast throws.
		return ((CellInfoNr2) cellFactoryProvider.get().createCell(CellStrategy.RadioType._5G, nr.isRegistered(), CellStrategy.CellRole.UNKNOWN))
				.applyCellIdentity((CellIdentityNr) nr.getCellIdentity())
				.applySignalStrength((CellSignalStrengthNr) nr.getCellSignalStrength());
	}

	@Override
	public CellStrategy createFromCellInfo(Object cellInfo) {
		if (cellInfo instanceof CellInfoNr) {
			return createNrSignal((CellInfoNr) cellInfo);
		} else {
			return super.createFromCellInfo(cellInfo);
		}
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmBitErrorCellInfo(registered, role);
			case _4G:
				return new LteRssiCellInfo(registered, role);
			case _5G:
				return new CellInfoNr2(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}

	@Override
	public CellStrategy updateNr(NrCellInfo cell, Object updateInfo) {
		if (updateInfo instanceof CellSignalStrengthNr) {
			// The passed cell must be a CellInfoNr2 for this cast to succeed.
			return ((CellInfoNr2) cell).clone().applySignalStrength((CellSignalStrengthNr) updateInfo);
		} else if (updateInfo instanceof CellIdentityNr) {
			CellIdentityNr identity = (CellIdentityNr) updateInfo;
			AppLog.debug(logTag, "Using data cell identity " + identity);
			return ((CellInfoNr2) cell).clone().applyCellIdentity(identity);
		} else {
			return super.updateNr(cell, updateInfo);
		}
	}
}
