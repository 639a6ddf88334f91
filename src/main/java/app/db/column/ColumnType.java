/*
 * Defines the set of column types as constant anonymous subclasses. Each one reads a value by
 * column name from a ValueSource, writes it to a ValueSink and formats it as text. The private
 * constructor keeps every subtype inside this class. formatSafe wraps each type's format so that
 * any exception becomes an empty string.
 */
package app.db.column;

/**
 * Data type associated with a column. Values are serialized in Android SQLite database
 * using appropriate field in ContentValues.
 */
public abstract class ColumnType<T> {
	public static final ColumnType<Integer> INTEGER = new ColumnType<Integer>("integer") {
		@Override
		protected String format(ValueSource s, String name) {
			Integer v = read(s, name);
			return v == null ? "" : Integer.toString(v);
		}
		@Override public Integer read(ValueSource s, String name) {
			return s.getInteger(name);
		}
		@Override public void write(ValueSink b, String name, Integer value) {
			b.putInt(name, value);
		}
	};

	public static final ColumnType<Long> LONG = new ColumnType<Long>("integer") {
		@Override
		protected String format(ValueSource s, String name) {
			Long v = read(s, name);
			return v == null ? "" : Long.toString(v);
		}
		@Override public Long read(ValueSource s, String name) {
			return s.getLong(name);
		}
		@Override public void write(ValueSink b, String name, Long value) {
			b.putLong(name, value);
		}
	};

	public static final ColumnType<Double> REAL = new ColumnType<Double>("real")	{
		@Override
		protected String format(ValueSource s, String name) {
			Double v = read(s, name);
			return v == null ? "" : Double.toString(v);
		}
		@Override public Double read(ValueSource s, String name) {
			return s.getDouble(name);
		}
		@Override public void write(ValueSink b, String name, Double value) {
			b.putDouble(name, value);
		}
	};

	public static final ColumnType<String> TEXT = new ColumnType<String>("text") {
		@Override
		protected String format(ValueSource s, String name) {
			return read(s, name);
		}
		@Override public String read(ValueSource s, String name) {
			return s.getString(name);
		}
		@Override public void write(ValueSink b, String name, String value) {
			b.putString(name, value);
		}
	};

	/**
	 * Shares the SQL name "integer" with INTEGER and LONG; format renders the stored integer
	 * instead of the Boolean, so the text is the raw stored number, not true or false.
	 */
	public static final ColumnType<Boolean> BOOLEAN = new ColumnType<Boolean>("integer") {
		@Override
		protected String format(ValueSource s, String name) {
			Integer v = s.getInteger(name);
			return v == null ? "" : Integer.toString(v);
		}
		@Override public Boolean read(ValueSource s, String name) {
			return s.getBoolean(name);
		}
		@Override public void write(ValueSink b, String name, Boolean value) {
			b.putBoolean(name, value);
		}
	};


	/**
	 * SQL type name used in column declarations; several types share "integer".
	 */
	private final String typeName;

	private ColumnType(String typeName) {
		this.typeName = typeName;
	}

	public String getName() { return typeName; }

	protected abstract String format(ValueSource s, String name);

	/**
	 * Catches every exception thrown from format, such as a failed read, and returns "" instead.
	 */
	public String formatSafe(ValueSource s, String name) {
		try {
			return format(s, name);
		} catch (Exception e) {
			return "";
		}
	}

	public abstract T read(ValueSource s, String name);

	public abstract void write(ValueSink b, String name, T value);

}
