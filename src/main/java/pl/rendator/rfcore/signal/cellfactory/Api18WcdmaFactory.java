/*
 * Handles 3G cells: builds them from framework WCDMA cell records and applies later WCDMA identity
 * or strength objects to clones of an existing cell. Building goes through the provider's factory
 * createCell(_3G), followed by identity and then strength. createCell here makes a CellInfoWcdma2
 * that holds the injected signalSource. Unmatched inputs and other radio types go to the delegate.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;
import app.log.AppLog;
import app.reflect.Accessor;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.wcdma.CellInfoWcdma2;
import pl.rendator.rfcore.signal.cellinfo.wcdma.WcdmaCellInfo;

@TargetApi(value = 18)
public class Api18WcdmaFactory extends DelegatingCellFactory {

	private static final String logTag = "b";
	private final javax.inject.Provider<CellFactory> cellFactoryProvider;
	private final Accessor signalSource;

	public Api18WcdmaFactory(CellFactory delegate, javax.inject.Provider<CellFactory> cellFactoryProvider, Accessor signalSource) {
		super(delegate);
		this.cellFactoryProvider = cellFactoryProvider;
		this.signalSource = signalSource;
	}

	private CellStrategy createWcdmaSignal(CellInfoWcdma ci) {
		// Whatever the provider's factory returns for _3G must be a CellInfoWcdma2, otherwise this
		// cast throws; the role is fixed at UNKNOWN.
		return ((CellInfoWcdma2) cellFactoryProvider.get().createCell(CellStrategy.RadioType._3G, ci.isRegistered(), CellStrategy.CellRole.UNKNOWN))
				.applyCellIdentity(ci.getCellIdentity())
				.applySignalStrength(ci.getCellSignalStrength());
	}

	@Override
	public CellStrategy updateWcdma(WcdmaCellInfo cell, Object updateInfo) {
		if (updateInfo instanceof CellSignalStrengthWcdma) {
			// Only cells that are CellInfoWcdma2 instances pass this cast, and the strength is
			// applied to the clone instead of the passed cell.
			return ((CellInfoWcdma2) cell).clone().applySignalStrength((CellSignalStrengthWcdma) updateInfo);
		} else if (updateInfo instanceof CellIdentityWcdma) {
			CellIdentityWcdma identity = (CellIdentityWcdma) updateInfo;
			AppLog.debug(logTag, "Using data cell identity " + identity);
			return ((CellInfoWcdma2) cell).clone().applyCellIdentity(identity);
		} else {
			return super.updateWcdma(cell, updateInfo);
		}
	}

	@Override
	public CellStrategy createFromCellInfo(Object cellInfo) {
		if (cellInfo instanceof CellInfoWcdma) {
			return createWcdmaSignal((CellInfoWcdma) cellInfo);
		}
		return super.createFromCellInfo(cellInfo);
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _3G:
				return new CellInfoWcdma2(registered, role, signalSource);
			default:
				return super.createCell(radioType, registered, role);
		}
	}
}
