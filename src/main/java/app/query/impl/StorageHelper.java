/*
 * Opens measurment.db at schema version 21 and hands creation and upgrades to the measurement and
 * parse schema classes, handling both tables in the same pass.
 */
package app.query.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StorageHelper extends SQLiteOpenHelper {
    /**
     * Holds the simple name of the framework class, SQLiteOpenHelper, not the name of this
     * subclass.
     */
    public static final String HELPER_NAME = SQLiteOpenHelper.class.getSimpleName();

    public StorageHelper(Context context) {
        super(context, "measurment.db", null, 21);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        MeasurementSchema.create(database);
        ParseSchema.create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        MeasurementSchema.upgrade(database, oldVersion, newVersion);
        ParseSchema.upgrade(database, oldVersion, newVersion);
    }

    /**
     * Overriding replaces the framework default, which throws on a downgrade, so an older build
     * opens a newer file with its tables unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Nothing else to do
    }
}
