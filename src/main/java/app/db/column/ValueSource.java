/*
 * Typed read source keyed by column name, used by ColumnType.
 */
package app.db.column;

public interface ValueSource {

	Integer getInteger(String c);

	Boolean getBoolean(String c);

	Double getDouble(String c);

	Long getLong(String c);

	String getString(String c);
}
