/*
 * Stores and reads rows of two SQLite tables, the measurement table and the parse table, through
 * one lazily opened writable database from StorageHelper. Methods that touch the database first
 * call ensureOpen, and when it fails they return -1, 0, null or false instead of querying.
 * Measurements are mapped to and from rows column by column through MeasurementColumn.ALL. Parse
 * rows are turned into Snapshottable objects via Snapshot and ParseHelper, and the row's _id is
 * kept as the object's server version. Cursors returned from queryAll and buildRangeCursor, and
 * the iterators built on them, belong to the caller.
 */
package app.query.impl;

import static app.query.impl.ParseSchema.CLASS_NAME;
import static app.query.impl.ParseSchema.COUNT_BY_CLASS;
import static app.query.impl.ParseSchema.DATA;
import static app.query.impl.ParseSchema.DATE;
import static app.query.impl.ParseSchema.ID;
import static app.query.impl.ParseSchema.OBJECT_ID;
import static app.query.impl.ParseSchema.SAVED_DATA;
import static app.query.impl.ParseSchema.SELECT_BY_CLASS;
import static app.query.impl.ParseSchema.SELECT_BY_CLASS_AND_PID;
import static app.query.impl.ParseSchema.SELECT_BY_ID;
import static app.query.impl.ParseSchema.SELECT_LAST_BY_CLASS;
import static app.query.impl.ParseSchema.SELECT_SAVED_BY_CLASS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.log.AppLog;
import app.model.Snapshottable;
import app.model.Snapshottable.Snapshot;
import app.parse.ParseHelper;
import app.db.column.ContentValuesSink;
import app.db.column.CursorSource;
import app.db.column.MeasurementColumn;
import app.data.cursor.CloseableIterator;
import app.data.cursor.CursorIterator;
import app.data.cursor.PairCursorIterator;

import pl.rendator.rfcore.signal.Measurement;

public class MeasurementDao {
    public static final String TAG = "b";

    /**
     * Owns the database file and its schema; getWritableDatabase creates or upgrades both tables
     * on first open.
     */
    private final StorageHelper helper;

    /**
     * Null until the first ensureOpen. After close it still holds the closed instance, so
     * ensureOpen then reports false instead of reopening.
     */
    private SQLiteDatabase database;

    public MeasurementDao(Context context) {
        helper = new StorageHelper(context);
        database = null;
    }

    /**
     * Fills ContentValues from every column in MeasurementColumn.ALL before opening the database,
     * then inserts them. Returns the new row ID, or -1 when the database cannot be opened or the
     * insert fails.
     */
    public long insert(Measurement measurement) {
        ContentValuesSink sink = new ContentValuesSink(new ContentValues());

        for (MeasurementColumn<?> column : MeasurementColumn.ALL) {
            column.store(measurement, sink);
        }

        if (!ensureOpen()) {
            return -1L;
        }

        return database.insert("measurment", null, sink.getValues());
    }

    public List<Long> queryIdsByClassName(String className) {
        return queryIds(SELECT_BY_CLASS, className);
    }

    /**
     * Same as queryIdsByClassName, but only rows whose savedData is neither null nor empty, oldest
     * date first.
     */
    public List<Long> querySavedIdsByClassName(String className) {
        return queryIds(SELECT_SAVED_BY_CLASS, className);
    }

    /**
     * Returns without closing if ensureOpen fails. Otherwise the helper closes the database it
     * handed out.
     */
    public void close() {
        if (!ensureOpen()) {
            return;
        }

        helper.close();
    }

    /**
     * Returns 0 both for an empty table and when the database cannot be opened.
     */
    public int count() {
        // Like the other reads, this calls ensureOpen so the database is opened on first use.
        if (!ensureOpen()) {
            return 0;
        }

        return (int) DatabaseUtils.queryNumEntries(database, "measurment");
    }

    /**
     * Cursor over every measurement row, because both range bounds are null; it is null on
     * failure, and the caller closes it.
     */
    public Cursor queryAll() {
        return buildRangeCursor(null, null);
    }

    /**
     * Counts the parse rows of one class. -1 means the database could not be opened, the query
     * gave no cursor or no row, or reading the count threw.
     */
    public int countByClassName(String className) {
        if (!ensureOpen()) {
            return -1;
        }

        Cursor cursor = database.rawQuery(COUNT_BY_CLASS, new String[]{className});

        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(0); // Count column is first
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error getting " + className + " count", e);

            return -1;
        } finally {
            cursor.close();
        }

        return -1;
    }

    /**
     * Deletes measurement rows whose ID column value is strictly below limit and returns how many
     * were removed, or 0 when the database cannot be opened. The limit is a long appended to the
     * clause, so no binding arguments are needed.
     */
    public int deleteOlderThan(long limit) {
        if (!ensureOpen()) {
            return 0;
        }

        return database
                .delete("measurment", MeasurementColumn.ID.getName() + " < " + limit, null);
    }

    /**
     * Runs a parse-table select with className as its one bound argument and collects column 0,
     * the _id. Returns the list once the cursor is exhausted, and the list is empty when nothing
     * matched. Returns null when the database is unavailable, the query gives no cursor, reading
     * throws, or the database closes between rows. The cursor is closed in every case.
     */
    private List<Long> queryIds(String select, final String className) {
        if (!ensureOpen()) {
            return null;
        }

        Cursor cursor = database.rawQuery(select, new String[]{className});

        if (cursor == null) {
            return null;
        }

        List<Long> ids = new ArrayList<>();

        try {
            // Checked before each row, so a close made elsewhere ends the loop and reaches the
            // null return below.
            while (ensureOpen()) {
                if (!cursor.moveToNext()) {
                    return ids;
                }

                long id = cursor.getLong(0); // _id column is first
                ids.add(id);
            }
        }
        catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error getting id from cursor", e);

            return null;
        }
        finally {
            cursor.close();
        }

        // The database was closed while reading
        return null;
    }

    /**
     * The id is bound as a string argument; readEntry builds the object and closes the cursor.
     */
    public Snapshottable findById(long id) {
        if (!ensureOpen()) {
            return null;
        }

        return readEntry(
                database.rawQuery(SELECT_BY_ID, new String[]{Long.toString(id)})
        );
    }

    /**
     * Returns the parse row of this class with the latest date, through the descending order and
     * limit 1 of SELECT_LAST_BY_CLASS.
     */
    public Snapshottable findByClassName(String className) {
        if (!ensureOpen()) {
            return null;
        }

        return readEntry(
                database.rawQuery(SELECT_LAST_BY_CLASS, new String[]{className})
        );
    }

    /**
     * Formats the pid into SELECT_BY_CLASS_AND_PID before querying, with Locale.US so the digits
     * are plain ASCII; the class name stays a bound argument. When several rows match, readEntry
     * keeps only the first one the cursor returns.
     */
    public Snapshottable findByClassNameAndPid(String className, long pid) {
        if (!ensureOpen()) {
            return null;
        }

        return readEntry(
                database.rawQuery(String.format(Locale.US, SELECT_BY_CLASS_AND_PID, pid), new String[]{className})
        );
    }

    /**
     * The null check here is unsynchronized, and open checks again under the lock, so concurrent
     * first calls open only once. Returns true only for a non-null database that is open.
     */
    public boolean ensureOpen() {
        if (database == null) {
            open();
        }

        return database != null && database.isOpen();
    }

    /**
     * getWritableDatabase may create or upgrade the tables through StorageHelper, and it throws if
     * the file cannot be opened.
     */
    private synchronized void open() {
        if (database != null) return;

        database = helper.getWritableDatabase();
    }

    /**
     * Builds a select over the measurement table with inclusive date bounds in epoch milliseconds,
     * each passed as a bound argument. With both dates the SQL reads where date >= ? and date <= ?
     * with arguments such as ["1000", "2000"]; with only to, the where comes from the second
     * branch; with neither, all rows match. Returns null when the database cannot be opened or the
     * query throws.
     */
    public Cursor buildRangeCursor(Date from, Date to) {
        StringBuilder builder = new StringBuilder("select * from measurment");
        List<String> clauses = new ArrayList<>();

        // Filter the entries
        if (from != null) {
            builder.append(" where ").append(MeasurementColumn.DATE.getName()).append(" >= ? ");
            clauses.add(Long.toString(from.getTime()));
        }

        if (to != null) {
            // The second condition needs "and" when the from branch has already opened the where
            // clause.
            if (clauses.size() > 0)
                builder.append(" and ");
            else
                builder.append(" where ");

            builder.append(MeasurementColumn.DATE.getName()).append(" <= ? ");
            clauses.add(Long.toString(to.getTime()));
        }

        // Like other reads, this calls ensureOpen so the database is opened on first use.
        if (!ensureOpen()) {
            return null;
        }

        try {
            return database.rawQuery(
                    builder.toString(),
                    clauses.toArray(new String[clauses.size()])
            );
        }
        catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error reading from database", e);

            return null;
        }
    }

    /**
     * Wraps the range cursor in an iterator of Long and string-array pairs over the
     * MeasurementColumn.DEFAULT columns. getColumnNames lists the same columns in the same order.
     */
    public CloseableIterator<Pair<Long, String[]>> queryRange(Date from, Date to) {
        return new PairCursorIterator(buildRangeCursor(from, to), MeasurementColumn.DEFAULT);
    }

    public String[] getColumnNames() {
        return MeasurementSchema.columnNames(MeasurementColumn.DEFAULT);
    }

    /**
     * Iterates every row from queryAll and maps each one through readMeasurement.
     */
    public CloseableIterator<Measurement> getAll() {
        return new CursorIterator<Measurement>(queryAll()) {
            @Override
            protected Measurement readRow(Cursor cursor) {
                return readMeasurement(cursor);
            }
        };
    }

    /**
     * Reads the single row with the newest date via LATEST_QUERY. Returns null for an empty table,
     * an unavailable database or a read error. The finally closes the cursor unless it is already
     * closed.
     */
    public Measurement getLatest() {
        if (!ensureOpen()) {
            return null;
        }

        Cursor cursor = database.rawQuery(MeasurementSchema.LATEST_QUERY, null);

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToNext()) {
                return readMeasurement(cursor);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error getting object from cursor", e);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Restores each column of MeasurementColumn.ALL from the cursor's current row into a fresh
     * Measurement. A failing column is logged and ends the loop, so the result keeps the columns
     * restored before it and the empty values for the rest. The result is never null.
     */
    public Measurement readMeasurement(Cursor cursor) {
        CursorSource source = new CursorSource(cursor);
        Measurement measurement = Measurement.newEmpty();

        try {
            for (MeasurementColumn<?> column : MeasurementColumn.ALL) {
                column.restore(source, measurement);
            }
        }
        catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error reading from database", e);
        }

        return measurement;
    }

    /**
     * Maps the first row of a parse-table cursor to a Snapshottable. Indexes 0 to 5 follow the
     * order of ParseSchema.COLUMNS: _id, className, objectId, date, data, savedData. The _id
     * becomes the server version, data is parsed as JSON, and savedData is split with
     * ParseHelper.splitCsv into the dirty keys. Returns null for a null or empty cursor, an empty
     * class name, or any exception, and a non-null cursor is always closed.
     */
    private Snapshottable readEntry(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String className = cursor.getString(1);

                // A row without a class name is treated the same as no row.
                if (className == null || className.length() == 0) {
                    return null;
                }

                String objectId = cursor.getString(2);
                long date = cursor.getLong(3);
                String data = cursor.getString(4);
                String savedData = cursor.getString(5);

                Snapshot snapshot = new Snapshot();

                snapshot.setServerVersion(id);
                snapshot.setClassName(className);
                snapshot.setObjectId(objectId);
                snapshot.setLocalTimestamp(date);
                snapshot.setData(ParseHelper.parseJson(data));
                snapshot.setDirtyKeys(ParseHelper.splitCsv(savedData));

                return ParseHelper.createFromSpec(snapshot);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error getting object from cursor", e);
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * An object without a server version has no row, so it reports success with nothing deleted.
     * Otherwise the row with that _id is deleted and the server version cleared, so a later
     * insertParse adds a new row. It returns true even when no row matched.
     */
    public boolean deleteParse(Snapshottable snapshottable) {
        Long id = snapshottable.getServerVersion();

        // Since we have no ID, we couldn't find it in database either
        if (id == null) {
            return true;
        }

        if (!ensureOpen()) {
            return false;
        }

        database.delete("parse", ID.getName() + " = " + id, null);

        snapshottable.setServerVersion(null);

        return true;
    }

    /**
     * Writes the object's snapshot as a parse row. With a server version the _id is set, and
     * CONFLICT_REPLACE overwrites the existing row with that id; without one, SQLite assigns the
     * next id. The returned row id is stored back as the server version, so the next call replaces
     * the same row. Returns false, leaving the server version unchanged, when the database is
     * unavailable or the insert fails.
     */
    public boolean insertParse(Snapshottable snapshottable) {
        Snapshot snapshot = snapshottable.toSnapshot();

        ContentValues values = new ContentValues();

        // Only don't assign ID if it's null
        if (snapshot.getServerVersion() != null) {
            values.put(ID.getName(), snapshot.getServerVersion());
        }

        values.put(CLASS_NAME.getName(), snapshot.className());
        values.put(OBJECT_ID.getName(), snapshot.getObjectId());
        values.put(DATE.getName(), snapshot.getLocalTimestamp());
        values.put(DATA.getName(), ParseHelper.jsonToString(snapshot.getData()));
        values.put(SAVED_DATA.getName(), ParseHelper.joinCsv(snapshot.getDirtyKeys()));

        if (!ensureOpen()) {
            return false;
        }

        // Insert and replace on conflict
        long id = database.insertWithOnConflict(
                "parse",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // Indicates that the insert failed
        if (id == -1) {
            AppLog.verbose(TAG, snapshot.className() + " pin failed");
            return false;
        }

        snapshottable.setServerVersion(id);

        return true;
    }
}
