/*
 * Reads each measurement row into a pair of its ID and the row's values formatted as strings, in
 * the order of the column array given at construction.
 */
package app.data.cursor;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.query.impl.MeasurementDao;
import app.db.column.CursorSource;
import app.db.column.MeasurementColumn;
import app.log.AppLog;

public class PairCursorIterator extends CursorIterator<Pair<Long, String[]>> {
    private final MeasurementColumn<?>[] columns;

    public PairCursorIterator(Cursor cursor, MeasurementColumn<?>[] columns) {
        super(cursor);
        this.columns = columns;
    }

    /**
     * Any exception while reading is logged and becomes a null result, so a caller of next sees
     * null both after the last row and for a row that failed; with two columns a row yields (id,
     * [first, second]).
     */
    @Override
    protected Pair<Long, String[]> readRow(Cursor cursor) {
        List values = new ArrayList<>();
        CursorSource cursorSource = new CursorSource(cursor);
        try {
            for (MeasurementColumn<?> column : this.columns) {
                values.add(column.formatValue(cursorSource));
            }
            Long id = MeasurementColumn.ID.readValue(cursorSource);
            return new Pair<>(id, (String[]) values.toArray(new String[values.size()]));
        } catch (Exception e) {
            AppLog.errorWithThrowable(MeasurementDao.TAG, "Error reading from database", e);
            return null;
        }
    }
}
