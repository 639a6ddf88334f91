/*
 * Binds a column name to a ColumnType and a default clause, and passes reads, writes and
 * formatting to that type with its own name as the key, so callers never supply the name.
 */
package app.db.column;

/**
 * A type-safe column name and data type.
 */
public class ColumnDef<T> implements Column<T> {
	private final String name;
	private final ColumnType<T> type;
	private final String defaultValue;

	public ColumnDef(String name, ColumnType type) {
		this(name, type, "");
	}

	public ColumnDef(String name, ColumnType<T> type, String defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String describe() {
		// Joins the name, the SQL type name and the default with single spaces.
		return name  + " " + type.getName() + " " + defaultValue;
	}

	public ColumnType<T> getType() {
		return type;
	}

	public String formatValue(ValueSource s) {
		return getType().formatSafe(s, getName());
	}

	public T readValue(ValueSource s) {
		return getType().read(s, getName());
	}

	public void writeValue(ValueSink b, T value) {
		getType().write(b, getName(), value);
	}
}
