package app.query.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppModule;
import app.BenchmarkConfig;
import app.Registry;
import app.analytics.AnalyticsComponentFactory;
import app.data.cursor.CloseableIterator;
import app.db.column.MeasurementColumn;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import pl.rendator.rfcore.signal.Measurement;

/**
 * The measurement table as the app's component wires it: rows in, rows out, export and upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementStorageTest {

    private MeasurementDao dao;

    @Before
    public void boot() {
        Application app = RuntimeEnvironment.getApplication();
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().fromContext(app).setDebug(true).build();
        AppModule module = new AppModule(app, config);
        Bootstrap.init(app, module, AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        dao = Bootstrap.instance.getMeasurementDao();
    }

    private static Measurement sample(long time, double latitude, String operator) {
        Measurement m = Measurement.newEmpty();
        m.setTimestamp(time);
        m.getLocation().getLatitude().setRawValue(latitude);
        m.getNetwork().getNetworkOperator().setRawValue(operator);
        return m;
    }

    @Test
    public void rowsRoundTripAndAreDeletedByRowId() {
        assertTrue(dao.insert(sample(1000L, 52.25, "26001")) > 0);
        assertTrue(dao.insert(sample(2000L, 50.05, "26002")) > 0);
        assertEquals(2, dao.count());

        Measurement latest = dao.getLatest();
        assertEquals(2000L, latest.getTimestamp());
        assertEquals(50.05, latest.getLocation().getLatitude().getRawValue(), 0.0);
        assertEquals("26002", latest.getNetwork().getNetworkOperator().getRawValue());

        List<Long> ids = new ArrayList<>();
        CloseableIterator<Pair<Long, String[]>> rows = dao.queryRange(null, null);
        while (rows.hasNext()) ids.add(rows.next().first);
        rows.close();
        assertEquals(Arrays.asList(1L, 2L), ids);

        // Rows with an id below the limit go; the export keeps the newest row.
        assertEquals(1, dao.deleteOlderThan(2L));
        assertEquals(1, dao.count());
    }

    @Test
    public void aNewDaoOpensTheDatabaseOnItsFirstRead() {
        assertTrue(dao.insert(sample(1000L, 52.25, "26001")) > 0);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, new MeasurementDao(app).count());
        CloseableIterator<Pair<Long, String[]>> rows = new MeasurementDao(app).queryRange(null, null);
        assertTrue(rows.hasNext());
        rows.close();
    }

    @Test
    public void dueExportPinsARecordWithTheGzippedCsvAndDeletesExportedRows() throws Exception {
        assertTrue(ParseHelper.initializeParse(RuntimeEnvironment.getApplication()));
        Registry registry = Bootstrap.instance.getConfigManager().getState().getHandlers();
        MeasurementHistory store = (MeasurementHistory) registry.get(Measurement.class);
        store.attach(dao);
        Bootstrap.instance.getSharedPreferences().edit()
                .putLong("exportDate", System.currentTimeMillis() - 5 * 3600 * 1000L).commit();
        store.loadExportDate();

        for (int i = 1; i <= 10; i++) store.add(sample(i * 1000L, 52.0 + i, "2600" + i));
        store.updateCount();
        // Ten rows are never enough, however old the last export.
        assertEquals(false, store.isExportDue());
        store.add(sample(11000L, 63.0, "26011"));
        store.updateCount();
        assertEquals(true, store.isExportDue());

        assertEquals(11, store.export());
        app.model.Measurement record = ParseHelper.findPinnedByPinName("Measurment", app.model.Measurement.class);
        assertEquals(Integer.valueOf(11), record.getCount());
        // Rows below the last exported id are gone, and the next export waits for new rows.
        assertEquals(1, dao.count());
        assertEquals(false, store.isExportDue());

        File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("measurement"));
        assertEquals(1, files.length);
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(new FileInputStream(files[0])), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        }
        assertEquals(12, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"_id\",\"date\",\"posDate\","));
        assertTrue(lines.get(1), lines.get(1).startsWith("\"1\",\"1000\","));
        assertTrue(lines.get(11), lines.get(11).contains("\"26011\""));
    }

    @Test
    public void upgradeAddsLaterColumnsAndOldTablesAreRebuiltWithRowIds() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table measurment (_id integer primary key autoincrement, date integer not null, cellAll text)");
        MeasurementSchema.upgrade(db, 18, 21);
        List<String> columns = columns(db);
        assertTrue(columns.containsAll(Arrays.asList("cellArfcn", "cellBsic", "extraInfo")));
        assertEquals(false, columns.contains("trfRx"));

        db.execSQL("drop table measurment");
        db.execSQL("create table measurment (date integer not null)");
        MeasurementSchema.upgrade(db, 13, 21);
        assertEquals(Arrays.asList(MeasurementSchema.columnNames(MeasurementColumn.DEFAULT)), columns(db));
    }

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("pragma table_info(measurment)", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }
}
