/*
 * Typed write target keyed by column name, used by ColumnType.write.
 */
package app.db.column;

public interface ValueSink {

	void putString(String n, String v);

	void putLong(String n, Long v);

	void putInt(String n, Integer v);

	void putDouble(String n, Double v);

	void putBoolean(String n, Boolean v);

}
