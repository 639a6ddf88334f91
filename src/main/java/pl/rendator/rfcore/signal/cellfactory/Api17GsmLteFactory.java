/*
 * Turns framework GSM and LTE cell records into cell objects and applies later identity or
 * strength objects to existing ones. createFromCellInfo picks a branch by runtime type, gets an
 * empty cell of the matching radio type from the provider's factory rather than from this one,
 * then fills in identity before strength. updateGsm and updateLte accept either a strength or an
 * identity object. Any other update, like any other CellInfo type, falls through to the delegate.
 */
package pl.rendator.rfcore.signal.cellfactory;

import android.annotation.TargetApi;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import app.log.AppLog;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCell;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCellInfo;
import pl.rendator.rfcore.signal.cellinfo.lte.LteCell;
import pl.rendator.rfcore.signal.cellinfo.lte.LteCellInfo;

/**
 * Factory for API level >= 17
 *
 * Allows building GsmCellInfo and LteCellInfo from CellInfoGsm and CellInfoLte
 */
@TargetApi(value = 17)
public class Api17GsmLteFactory extends DelegatingCellFactory {

	private static final String logTag = "a";
	/**
	 * Factory used when building cells from CellInfo, so the concrete class comes from whatever
	 * that factory's createCell picks for the radio type, not necessarily from this class's own
	 * switch.
	 */
	private final javax.inject.Provider<CellFactory> cellFactoryProvider;

	public Api17GsmLteFactory(javax.inject.Provider<CellFactory> cellFactoryProvider, CellFactory delegate) {
		super(delegate);
		this.cellFactoryProvider = cellFactoryProvider;
	}

	private CellStrategy createGsmSignal(CellInfoGsm ci) {
		// The cast requires the provider's factory to return a GsmCellInfo for _2G; a null from
		// its createCell gives a NullPointerException here. The role is UNKNOWN for cells built by
		// both create methods.
		return ((GsmCellInfo) cellFactoryProvider.get().createCell(CellStrategy.RadioType._2G, ci.isRegistered(), CellStrategy.CellRole.UNKNOWN))
				.updateIdentity(ci.getCellIdentity())
				.updateSignal(ci.getCellSignalStrength());
	}

	private CellStrategy createLteSignal(CellInfoLte ci) {
		return ((LteCellInfo) cellFactoryProvider.get().createCell(CellStrategy.RadioType._4G, ci.isRegistered(), CellStrategy.CellRole.UNKNOWN))
				.updateIdentity(ci.getCellIdentity())
				.updateSignal(ci.getCellSignalStrength());
	}

	@Override
	public CellStrategy updateGsm(GsmCell cell, Object updateInfo) {
		if (updateInfo instanceof CellSignalStrengthGsm) {
			// The strength is applied to the result of clone() rather than to the passed cell,
			// which must be a GsmCellInfo or the cast fails.
			return ((GsmCellInfo) cell).clone().updateSignal((CellSignalStrengthGsm) updateInfo);
		} else if (updateInfo instanceof CellIdentityGsm) {
			CellIdentityGsm identity = (CellIdentityGsm) updateInfo;
			AppLog.debug(logTag, "Using data cell identity " + identity);
			return ((GsmCellInfo) cell).clone().updateIdentity(identity);
		} else {
			return super.updateGsm(cell, updateInfo);
		}
	}

	@Override
	public CellStrategy createFromCellInfo(Object cellInfo) {
		if (cellInfo instanceof CellInfoGsm) {
			return createGsmSignal((CellInfoGsm) cellInfo);
		} else if (cellInfo instanceof CellInfoLte) {
			return createLteSignal((CellInfoLte) cellInfo);
		}
		return super.createFromCellInfo(cellInfo);
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		switch (radioType) {
			case _2G:
				return new GsmCellInfo(registered, role);
			case _4G:
				return new LteCellInfo(registered, role);
			default:
				return super.createCell(radioType, registered, role);
		}
	}

	@Override
	public CellStrategy updateLte(LteCell cell, Object updateInfo) {
		if (updateInfo instanceof CellSignalStrengthLte) {
			return ((LteCellInfo) cell).clone().updateSignal((CellSignalStrengthLte) updateInfo);
		} else if (updateInfo instanceof CellIdentityLte) {
			CellIdentityLte identity = (CellIdentityLte) updateInfo;
			AppLog.debug(logTag, "Using data cell identity " + identity);
			return ((LteCellInfo) cell).clone().updateIdentity(identity);
		} else {
			return super.updateLte(cell, updateInfo);
		}
	}
}
