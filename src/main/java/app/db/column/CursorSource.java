/*
 * Reads typed values by column name from the cursor's current row, so the cursor must already be
 * positioned on a row.
 */
package app.db.column;

import android.database.Cursor;

import app.parse.CursorReader;

/**
 * Allows parsing of Cursor columns into objects
 */
public class CursorSource implements ValueSource {
	private final Cursor cursor;

	public CursorSource(Cursor c) {
		this.cursor = c;
	}

	/**
	 * Looks up the index on every call; Cursor.getColumnIndex returns -1 for an unknown name, and
	 * that -1 is passed to CursorReader as is.
	 */
	private int columnIndex(String c) {
		return cursor.getColumnIndex(c);
	}

	@Override
	public Integer getInteger(String c) {
		return CursorReader.getInteger(cursor, columnIndex(c));
	}

	@Override
	public Boolean getBoolean(String c) {
		return CursorReader.getBoolean(cursor, columnIndex(c));
	}

	@Override
	public Double getDouble(String c) {
		return CursorReader.getDouble(cursor, columnIndex(c));
	}

	@Override
	public Long getLong(String c) {
		return CursorReader.getLong(cursor, columnIndex(c));
	}

	@Override
	public String getString(String c) {
		return CursorReader.getString(cursor, columnIndex(c));
	}
}
