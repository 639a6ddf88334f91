/*
 * Defines the parse table: its columns as ColumnDef values, the fixed SQL strings MeasurementDao
 * runs against it, and the create and upgrade steps StorageHelper calls. The create statement is
 * assembled once in the static block from COLUMNS. The order of COLUMNS also fixes the positions
 * that select * queries return. Queries take the class name or id as a bound argument, while the
 * pid query is additionally a format string.
 */
package app.query.impl;

import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;
import app.db.column.ColumnDef;
import app.db.column.ColumnType;

import java.util.Arrays;
import java.util.List;

public class ParseSchema {
    /**
     * Autoincrement primary key; MeasurementDao keeps it as an object's server version and uses it
     * to delete and replace rows.
     */
    public static final ColumnDef ID = new ColumnDef<>("_id", ColumnType.LONG, "primary key autoincrement");

    public static final ColumnDef OBJECT_ID = new ColumnDef<>("objectId", ColumnType.TEXT);
    public static final ColumnDef CLASS_NAME = new ColumnDef<>("className", ColumnType.TEXT);
    /**
     * Local timestamp, declared not null so a row without one is rejected; the class queries sort
     * by it.
     */
    public static final ColumnDef DATE = new ColumnDef<>("date", ColumnType.LONG, "not null");
    public static final ColumnDef DATA = new ColumnDef<>("data", ColumnType.TEXT);

    /**
     * SELECT_SAVED_BY_CLASS skips rows where this value is null or empty.
     */
    public static final ColumnDef SAVED_DATA = new ColumnDef<>("savedData", ColumnType.TEXT);
    public static final ColumnDef COMPOSITE_ID = new ColumnDef<>("compositeId", ColumnType.LONG);



    /**
     * All rows of one class, oldest date first; queryIdsByClassName reads their _id.
     */
    public static final String SELECT_BY_CLASS = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " order by " + DATE.getName() + " asc ";

    /**
     * ifnull turns a null savedData into an empty string, so one comparison excludes both null and
     * empty values.
     */
    public static final String SELECT_SAVED_BY_CLASS = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " and ifnull(" + SAVED_DATA.getName() + ", '') != '' " // AND saved data has entries
            + " order by " + DATE.getName() + " asc ";

    /**
     * The newest row of one class, read by findByClassName.
     */
    public static final String SELECT_LAST_BY_CLASS = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " order by " + DATE.getName() + " desc "
            + " limit 1 ";

    public static final String SELECT_FIRST_BY_CLASS = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " order by " + DATE.getName() + " asc "
            + " limit 1 ";

    public static final String SELECT_EARLIEST_BY_CLASS = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " order by " + DATE.getName() + " asc "
            + " limit 1 ";

    /**
     * count(*) without grouping always yields exactly one row, so countByClassName reads column 0.
     */
    public static final String COUNT_BY_CLASS = "select count(*) "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? ";

    public static final String SELECT_BY_ID = "select * "
            + " from parse"
            + " where " + ID.getName() + " = ? ";

    /**
     * A format string, not a plain query: the double percent signs become the LIKE wildcards and
     * the number fills in the pid. For pid 42 this matches data containing "pId":42 followed by a
     * comma or a closing brace, but not "pId":420.
     */
    public static final String SELECT_BY_CLASS_AND_PID = "select * "
            + " from parse"
            + " where " + CLASS_NAME.getName() + " = ? "
            + " and (" + DATA.getName() + " like '%%\"pId\":%1$d,%%' "
            + " or " + DATA.getName() + " like '%%\"pId\":%1$d}%%') ";


    /**
     * The order matters. It is the column order of the created table, and readEntry reads _id,
     * className, objectId, date, data and savedData at positions 0 to 5.
     */
    public static final List<ColumnDef> COLUMNS =
            Arrays.asList(ID, CLASS_NAME, OBJECT_ID, DATE, DATA, SAVED_DATA, COMPOSITE_ID);

    private static final String CREATE_SQL;

    static {
        // Runs once at class load; the describe() output of each column is joined with commas into
        // a single create statement.
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        builder.append("create table ");
        builder.append("parse");
        builder.append(" (");

        for (ColumnDef column : COLUMNS) {
            if (first) {
                first = false;
            }
            else {
                builder.append(", ");
            }

            builder.append(column.describe());
        }

        CREATE_SQL = builder.append(");").toString();
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL(CREATE_SQL);
    }

    /**
     * Only databases older than version 7 lose their parse table, which is then recreated empty.
     * From version 7 on the table is left as it is.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 7) {
            AppLog.verbose(
                    ParseSchema.class.getName(),
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", "
                            + "which will destroy all old data");

            database.execSQL("DROP TABLE IF EXISTS parse");
            create(database);
        }
    }
}
