/*
 * Null-tolerant typed reads of one cursor column. Each returns null for a missing cursor, for a
 * negative index such as the -1 that getColumnIndex gives for an unknown column, or for an SQL
 * NULL in the current row.
 */
package app.parse;

import android.database.Cursor;

public class CursorReader {
    /**
     * Any nonzero integer is true, so 2 gives true and 0 gives false.
     */
    public static Boolean getBoolean(Cursor cursor, int index) {
        if (cursor == null || index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getInt(index) != 0;
    }

    public static Double getDouble(Cursor cursor, int index) {
        if (cursor == null || index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getDouble(index);
    }

    public static Integer getInteger(Cursor cursor, int index) {
        if (cursor == null || index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getInt(index);
    }

    public static Long getLong(Cursor cursor, int index) {
        if (cursor == null || index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getLong(index);
    }

    public static String getString(Cursor cursor, int index) {
        if (cursor == null || index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }
}
