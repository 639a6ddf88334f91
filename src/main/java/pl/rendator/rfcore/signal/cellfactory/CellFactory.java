package pl.rendator.rfcore.signal.cellfactory;

import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cells.strategy.DualCellStrategy;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCell;
import pl.rendator.rfcore.signal.cellinfo.lte.LteCell;
import pl.rendator.rfcore.signal.cellinfo.nr.NrCellInfo;
import pl.rendator.rfcore.signal.cellinfo.wcdma.WcdmaCellInfo;

/**
 * Cell factory is responsible for providing CellStrategy subclasses for particular
 * contexts and Android versions
 */
public interface CellFactory {

	/**
	 * Update GsmCell cell with other value
	 * @param cell original cell GSM cell
	 * @param updateInfo update info
	 * @return cell with updateInfo applied
	 */
	CellStrategy updateGsm(GsmCell cell, Object updateInfo);

	/**
	 * Update WcdmaCellInfo cell with other value
	 * @param cell original cell WCDMA cell
	 * @param updateInfo update info
	 * @return cell with updateInfo applied
	 */
	CellStrategy updateWcdma(WcdmaCellInfo cell, Object updateInfo);

	/**
	 * Creates a cell from Android CellInfo class
	 * @param cellInfo CellInfo like class
	 * @return fabricated CellStrategy class
	 */
	CellStrategy createFromCellInfo(Object cellInfo);

	/**
	 * Updates dual cell
	 * @param pair dual cell that keeps both current and primary values
	 * @param updateInfo other cell info
	 * @return updated dual cell
	 */
	CellStrategy updatePair(DualCellStrategy pair, Object updateInfo);

	/**
	 * Combines two cells into one instance.
	 * @param current first cell
	 * @param primary second cell
	 * @return wrapped
	 */
	CellStrategy combine(CellStrategy current, CellStrategy primary);

	/**
	 * Creates new cell instance for given radio type
	 * @param radioType radio
	 * @param registered true if the cell is registered
	 * @param role role
	 * @return cell instance or null if radio unknown
	 */
	CellStrategy createCell(CellStrategy.RadioType radioType, boolean registered, CellStrategy.CellRole role);

	/**
	 * Allows update of LTE cell
	 * @param cell cell
	 * @param updateInfo update instance
	 * @return updated cell
	 */
	CellStrategy updateLte(LteCell cell, Object updateInfo);

	/**
	 * Allows update of NR cell
	 * @param cell cell
	 * @param updateInfo update instance
	 * @return updated cell
	 */
	CellStrategy updateNr(NrCellInfo cell, Object updateInfo);
}
