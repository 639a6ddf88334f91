/*
 * Writes measurement rows from the dao into a gzip-compressed CSV temp file in the app files
 * directory, with the header first. It reports the file, the format version, the row count and the
 * newest row time, so the caller can store the file and delete older rows.
 */
package app.query.impl;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import com.opencsv.CSVWriter;

import app.data.cursor.CloseableIterator;
import app.log.AppLog;

public class SignalExporter {
	public static final String TAG = "j";

	public static class ExportResult {
		public final File file;
		public final int version;
		public final int rows;
		/**
		 * Largest row time seen, or -1 when no row was written.
		 */
		public final long lastTime;

		public ExportResult(File file, int version, int rows, long lastTime) {
			this.file = file;
			this.version = version;
			this.rows = rows;
			this.lastTime = lastTime;
		}
	}

	private final MeasurementDao dao;
	private final File directory;

	public SignalExporter(Context con, MeasurementDao dao) {
		this.dao = dao;
		directory = con.getFilesDir();
	}



	public boolean isExportable() {
		return dao.ensureOpen() && directory != null;
	}

	public ExportResult export(Date from, Date to) {
		File tmpFile = null;
		GZIPOutputStream s;
		try {
			// createTempFile inserts a unique part between the prefix and the suffix, so repeated
			// exports do not overwrite each other.
			tmpFile = File.createTempFile("measurement", ".zip", directory);
			s = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));
		} catch (IOException e) {
			AppLog.errorWithThrowable(TAG, "Cannot create export file ", e);
			return null;
		}



		CloseableIterator<Pair<Long, String[]>> results = dao.queryRange(from, to);
		long lastTime = -1;
		int processed = 0;
		try {
			CSVWriter w = new CSVWriter(new OutputStreamWriter(s));

			try {
				w.writeNext(dao.getColumnNames());
				while (results.hasNext()) {
					Pair<Long, String[]> r = results.next();
					// Each pair holds a row time and its CSV cells; a null entry is skipped and
					// not counted.
					if (r == null) continue;
					w.writeNext(r.second);
					if (r.first > lastTime) lastTime = r.first;
					processed++;
				}
				w.flush();
				w.close();
			} catch (Exception e) {
				AppLog.errorWithThrowable(TAG, "Error exporting", e);
			}
		} finally {
			// Closing the query iterator in finally releases it even when writing throws.
			results.close();
		}


		return new ExportResult(tmpFile, 21, processed, lastTime);
	}
}
