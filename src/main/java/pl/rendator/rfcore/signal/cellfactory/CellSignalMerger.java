/*
 * Accepts timestamped strength updates and updates for cell pairs, and refuses everything else by
 * logging and returning null. A TimestampedStrength is unwrapped and passed, with the provider's
 * factory, to the target cell's accept only when the cell is older than the strength or its PSC is
 * Integer.MAX_VALUE. Null means no update was made. updatePair relies on that as it tries the
 * current cell, then the primary, then the pair itself.
 */
package pl.rendator.rfcore.signal.cellfactory;

import app.log.AppLog;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository.TimestampedStrength;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cells.strategy.DualCellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCell;
import pl.rendator.rfcore.signal.cellinfo.lte.LteCell;
import pl.rendator.rfcore.signal.cellinfo.nr.NrCellInfo;
import pl.rendator.rfcore.signal.cellinfo.wcdma.WcdmaCellInfo;

/**
 * Applies timestamped signal strength values to cells,
 * unless the cell is already newer than the signal value.
 */
public class CellSignalMerger implements CellFactory {

	private static final String logTag = "h";

	/**
	 * Factory handed to every accept call made here.
	 */
	private final javax.inject.Provider<CellFactory> cellFactoryProvider;

	public CellSignalMerger(javax.inject.Provider<CellFactory> cellFactoryProvider) {
		this.cellFactoryProvider = cellFactoryProvider;
	}

	private CellStrategy updateSignal(CellStrategy current, Object updateInfo) {
		if (updateInfo instanceof TimestampedStrength) {
			return applyNewerStrength(current, (TimestampedStrength) updateInfo);
		} else {
			return rejectUpdate(current, updateInfo);
		}
	}

	/**
	 * Typed as Object so it can describe any pair of values; callers treat its null result as not
	 * updated.
	 */
	private CellStrategy rejectUpdate(Object current, Object updateInfo) {
		AppLog.verbose(logTag, "Cannot update " + describeType(current) + " with " + describeType(updateInfo));
		return null;
	}

	private String describeType(Object o) {
		if (o == null) {
			return "null";
		} else {
			return o.getClass().getSimpleName();
		}
	}

	private CellStrategy applyNewerStrength(CellStrategy current, TimestampedStrength updateInfo) {
		// The comparison is strict: createdAt 1000 with updatedAt 1500 applies, but equal
		// timestamps such as 1500 and 1500 are rejected. A PSC of Integer.MAX_VALUE bypasses the
		// time check.
		if ((current.getPsc() == Integer.MAX_VALUE) || (current.getCreatedAt() < updateInfo.updatedAt)) {
			AppLog.debug(logTag, "Strength info newer - applying");
			return current.accept(cellFactoryProvider.get(), updateInfo.strength);
		} else {
			return rejectUpdate(current, updateInfo);
		}
	}

	@Override
	public CellStrategy updateGsm(GsmCell cell, Object updateInfo) {
		return updateSignal(cell, updateInfo);
	}

	@Override
	public CellStrategy updateLte(LteCell cell, Object updateInfo) {
		return updateSignal(cell, updateInfo);
	}

	@Override
	public CellStrategy updateNr(NrCellInfo cell, Object updateInfo) {
		return updateSignal(cell, updateInfo);
	}

	@Override
	public CellStrategy updateWcdma(WcdmaCellInfo cell, Object updateInfo) {
		return updateSignal(cell, updateInfo);
	}

	@Override
	public CellStrategy createFromCellInfo(Object cellInfo) {
		AppLog.verbose(logTag, "Unknown cell info type " + describeType(cellInfo));
		return null;
	}

	@Override
	public CellStrategy updatePair(DualCellStrategy pair, Object update) {
		// The current cell is tried first, and once it accepts, the primary is left as it was. A
		// new pair is built instead of changing the old one.
		CellStrategy newCurrent = pair.current.accept(cellFactoryProvider.get(), update);
		if (newCurrent != null) {
			return new DualCellStrategy(newCurrent, pair.primary);
		} else {
			CellStrategy newPrimary = pair.primary.accept(cellFactoryProvider.get(), update);
			if (newPrimary != null) {
				return new DualCellStrategy(pair.current, newPrimary);
			}
		}
		// Neither member accepted, so the pair itself is checked as a timestamped strength target,
		// which yields null for any other update.
		return updateSignal(pair, update);
	}

	@Override
	public CellStrategy combine(CellStrategy current, CellStrategy primary) {
		return new DualCellStrategy(current, primary);
	}

	@Override
	public CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role) {
		AppLog.verbose(logTag, "Unknown cell type " + radioType);
		return null;
	}
}
