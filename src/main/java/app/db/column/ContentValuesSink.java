/*
 * Adapts ValueSink to a caller-supplied ContentValues. Each put stores the value under the given
 * column name in that same object, and getValues hands the object back.
 */
package app.db.column;

import android.content.ContentValues;

public class ContentValuesSink implements ValueSink {
	private final ContentValues values;

	public ContentValuesSink(ContentValues values) {
		this.values = values;
	}

	@Override
	public void putString(String s, String v) {
		values.put(s, v);
	}

	@Override
	public void putLong(String n, Long v) {
		values.put(n, v);
	}

	@Override
	public void putInt(String n, Integer v) {
		values.put(n, v);
	}

	@Override
	public void putDouble(String n, Double v) {
		values.put(n, v);
	}

	@Override
	public void putBoolean(String n, Boolean v) {
		values.put(n, v);
	}

	public ContentValues getValues() {
		return values;
	}
}
