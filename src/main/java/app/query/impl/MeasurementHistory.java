/*
 * Stores measurements in a MeasurementDao, tracks the row count and the latest value, and exports
 * rows to a gzipped CSV through SignalExporter. A successful export is stored in the registry as a
 * device event. The exported rows are then deleted and the export time is saved to
 * SharedPreferences. With no dao attached the count is -1 and add only updates the latest value.
 */
package app.query.impl;

import android.content.SharedPreferences;

import java.util.Date;

import app.Registry;
import app.log.AppLog;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.History;
import app.query.LiveHistory;

import pl.rendator.rfcore.signal.Measurement;

public class MeasurementHistory extends LiveHistory<Measurement> implements MeasurementHistoryDao<Measurement> {
	public static final String TAG = "h";

	private MeasurementDao dao;

	private final SignalExporter exporter = Bootstrap.instance.getSignalExporter();
	/**
	 * Milliseconds of the last export. It is volatile so that a write is visible to other threads,
	 * and it stays 0 until loaded or saved.
	 */
	private volatile long exportDate = 0;


	public MeasurementHistory() {
		super(Measurement.class);
	}


	private Measurement currentSignal() {
		if (dao == null || !dao.ensureOpen()) return null;
		return dao.getLatest();
	}

	private void saveExportDate() {
		exportDate = new Date().getTime();
		SharedPreferences p = Bootstrap.instance.getSharedPreferences();
		SharedPreferences.Editor e = p.edit();
		e.putLong("exportDate", exportDate);
		e.apply();
	}

	@Override
	public void attach(MeasurementDao dao) {
		this.dao = dao;
		if (dao == null) setCount(-1);
	}

	@Override
	public int export() {
		if (!exporter.isExportable()) return -1;

		SignalExporter.ExportResult e = exporter.export(null, null);
		if (e == null || e.file == null) return -1;

		Registry registry = Bootstrap.instance.getConfigManager().getState().getHandlers();
		try {
			app.model.Measurement m = ParseHelper.newDeviceEvent();
			ParseHelper.FileData fileData = new ParseHelper.FileData(e.file, "signal.zip", true);
			m.setData(fileData);
			m.setDataVersion(e.version);
			m.setCount(e.rows);
			m.storeIn(registry);

			// Deletion runs only after storeIn returns, so if storing throws, the rows stay in
			// place for the next export.
			int count = dao.deleteOlderThan(e.lastTime);
			AppLog.debug(TAG, "Deleted " + count + " rows");
			saveExportDate();

			updateCount();
			return e.rows;
		} catch (History.HistoryException exn) {
			AppLog.errorWithThrowable(TAG, AppLog.describeException(exn), exn);
			// A failed store removes the temporary export file; any other exception leaves the
			// file on disk.
			if (e.file.exists()) ParseHelper.deleteFile(e.file);
		} catch (Exception exn) {
			AppLog.errorWithThrowable(TAG, AppLog.describeException(exn), exn);
		}
		return -1;
	}

	@Override
	public void clear() {
		Measurement m = currentSignal();
		// Falls back to Measurement.newEmpty() so the last value is never null.
		setLast(m == null ? Measurement.newEmpty() : m);
	}

	@Override
	public void updateCount() {
		int c = (dao == null || !dao.ensureOpen()) ? -1 : dao.count();
		setCount(c);
	}

	@Override
	public void add(Measurement m) {
		setLast(m);
		if (dao == null) return;
		dao.insert(m);
		increment();
	}

	public boolean hasEnoughRows() {
		return getCount() >= 10;
	}

	public long getExportDate() {
		return exportDate;
	}

	public void loadExportDate() {
		SharedPreferences p = Bootstrap.instance.getSharedPreferences();
		exportDate = p.getLong("exportDate", 0L);
		// On a first run with no saved date, the interval clock starts at the current time.
		if (exportDate == 0) saveExportDate();
	}

	public boolean isExportDue() {
		if (getCount() <= 10) return false;
		if (getCount() >= 1000) return true;
		// 1000 * 3600 * 4 = 14,400,000 ms, which is four hours. Counts from 11 to 999 wait for
		// that interval, while a count of 1000 or more exports at once.
		long nextDate = getExportDate() + 1000 * 3600 * 4;
		long date = new Date().getTime();
		return date >= nextDate;
	}
}
