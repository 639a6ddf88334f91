package app.db.column;

/**
 * SQL column with type information. The associated type is the parsed value
 * which may contain a null.
 */
public interface Column<T> {
	public String getName();
	public String describe();
}
