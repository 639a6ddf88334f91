/*
 * Adapts an Android Cursor to a CloseableIterator: the class moves and closes the cursor, and
 * subclasses turn the current row into a value in readRow.
 */
package app.data.cursor;

import android.database.Cursor;

public abstract class CursorIterator<T> implements CloseableIterator<T> {
    private static final String tag = CursorIterator.class.getSimpleName();
    private final Cursor cursor;

    public CursorIterator(Cursor cursor) {
        this.cursor = cursor;
    }

    private boolean isCursorOpen() {
        return cursor != null && !cursor.isClosed();
    }

    protected abstract T readRow(Cursor cursor);

    @Override
    public void close() {
        if (isCursorOpen()) {
            cursor.close();
        }
    }

    /**
     * True while the cursor is open and not yet on or past its last row, so a fresh cursor that
     * sits before its first row can report true.
     */
    @Override
    public boolean hasNext() {
        return isCursorOpen() && !cursor.isLast() && !cursor.isAfterLast();
    }

    /**
     * Advances one row and passes the cursor, now on that row, to readRow; past the end it returns
     * null instead of throwing NoSuchElementException.
     */
    @Override
    public T next() {
        if (!cursor.moveToNext()) {
            return null;
        }
        return readRow(cursor);
    }
}
