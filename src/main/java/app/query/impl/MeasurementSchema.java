/*
 * Creates and migrates the measurement table in the shared SQLite file. create builds one create
 * table statement from the MeasurementColumn.DEFAULT list. upgrade either drops and rebuilds the
 * table for old versions or adds the columns of later versions one at a time through addColumn.
 * The upgrade steps are cumulative, so a database several versions behind gets every later step in
 * turn.
 */
package app.query.impl;

import static app.db.column.MeasurementColumn.CELL_ALL;
import static app.db.column.MeasurementColumn.CELL_ARFCN;
import static app.db.column.MeasurementColumn.CELL_BSIC;
import static app.db.column.MeasurementColumn.DATE;
import static app.db.column.MeasurementColumn.EXTRA_INFO;
import static app.db.column.MeasurementColumn.NET_SERVICE_STATE;
import static app.db.column.MeasurementColumn.TRF_RX;
import static app.db.column.MeasurementColumn.TRF_RX_MOBILE;
import static app.db.column.MeasurementColumn.TRF_RX_SPEED;
import static app.db.column.MeasurementColumn.TRF_TX;
import static app.db.column.MeasurementColumn.TRF_TX_MOBILE;
import static app.db.column.MeasurementColumn.TRF_TX_SPEED;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLog;
import app.db.column.Column;
import app.db.column.ColumnDef;
import app.db.column.MeasurementColumn;

/**
 * Schema of the measurement table, built from the column list in MeasurementColumn.DEFAULT.
 */
public class MeasurementSchema {
    public static final String TAG = "e";

    /**
     * The newest row by date; getLatest reads it.
     */
    public static final String LATEST_QUERY = "select * "
            + " from measurment"
            + " order by " + DATE.getName() + " desc "
            + " limit 1 ";

    /**
     * Adds one column with ALTER TABLE. An SQLException, such as for a column that already exists,
     * is logged and ignored, so an upgrade step can run against a table that already has the
     * column.
     */
    private static void addColumn(SQLiteDatabase database, Column column) {
        try {
            database.execSQL("ALTER TABLE measurment ADD COLUMN " + column.describe());
        }
        catch (SQLException ignore) {
            AppLog.debug(TAG, "Column " + column.getName() + " already exists");
        }
    }

    /**
     * Keeps the input order, so index i of the result names columns[i].
     */
    public static String[] columnNames(MeasurementColumn<?>[] columns) {
        String[] names = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getName();
        }

        return names;
    }

    /**
     * Joins the describe() output of each column with commas, giving create table measurment
     * (first, second, ...);.
     */
    private static String buildCreateSql() {
        StringBuilder builder = new StringBuilder();
        boolean first = true;

        builder.append("create table ");
        builder.append("measurment");
        builder.append(" (");

        for (ColumnDef column : MeasurementColumn.DEFAULT) {
            if (first) {
                first = false;
            }
            else {
                builder.append(", ");
            }

            builder.append(column.describe());
        }

        builder.append(");");

        return builder.toString();
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL(buildCreateSql());
    }

    /**
     * Versions below 14 are dropped and recreated with the full current column list, then return
     * early because the new table already has every column. From 14 on, each step whose version is
     * above oldVersion adds its columns. For oldVersion 15, that means the traffic columns,
     * CELL_ALL, CELL_ARFCN, CELL_BSIC and EXTRA_INFO, but not NET_SERVICE_STATE.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 14) {
            AppLog.verbose(
                    MeasurementSchema.class.getName(),
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", "
                            + "which will destroy all old data");

            database.execSQL("DROP TABLE IF EXISTS measurment");
            create(database);
            return;
        }

        // Only a table at exactly version 14 gets this column, because tables below 14 were
        // rebuilt above.
        if (oldVersion == 14) {
            addColumn(database, NET_SERVICE_STATE);
        }

        if (oldVersion < 16) {
            addColumn(database, TRF_RX);
            addColumn(database, TRF_TX);
            addColumn(database, TRF_RX_MOBILE);
            addColumn(database, TRF_TX_MOBILE);
            addColumn(database, TRF_RX_SPEED);
            addColumn(database, TRF_TX_SPEED);
        }

        if (oldVersion < 18) {
            addColumn(database, CELL_ALL);
        }

        if (oldVersion < 19) {
            addColumn(database, CELL_ARFCN);
        }

        if (oldVersion < 20 ) {
            addColumn(database, CELL_BSIC);
        }

        if (oldVersion < 21 ) {
            addColumn(database, EXTRA_INFO);
        }
    }
}
