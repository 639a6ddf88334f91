package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.AppModule;
import app.BenchmarkConfig;
import app.analytics.AnalyticsComponentFactory;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.impl.MeasurementDao;

/**
 * The app's own pin store for Parse objects: what is pinned comes back with its values and with the
 * keys still to be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PinStoreTest {

    private MeasurementDao dao;

    @Before
    public void boot() {
        Application app = RuntimeEnvironment.getApplication();
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().fromContext(app).setDebug(true).build();
        AppModule module = new AppModule(app, config);
        Bootstrap.init(app, module, AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        assertTrue(ParseHelper.initializeParse(app));
        dao = Bootstrap.instance.getMeasurementDao();
    }

    @Test
    public void pinnedRecordComesBackWithValuesAndUnsavedKeys() {
        Measurement record = ParseHelper.newDeviceEvent();
        record.setCount(42);
        record.setDataVersion(21);
        assertTrue(ParseHelper.pinObject(record));
        Long pinId = record.getServerVersion();

        assertEquals(1, ParseHelper.countPinned("Measurment"));
        assertEquals(Collections.singletonList(pinId), dao.queryIdsByClassName("Measurment"));

        Measurement restored = ParseHelper.findPinnedByPinName("Measurment", Measurement.class);
        assertEquals(pinId, restored.getServerVersion());
        assertEquals(Integer.valueOf(42), restored.getCount());
        assertTrue(restored.isDirty("count"));
        assertEquals(record.getPreparedAt(), restored.getPreparedAt());

        // Pinning again replaces the row instead of adding one.
        restored.setCount(43);
        assertTrue(ParseHelper.pinObject(restored));
        assertEquals(1, ParseHelper.countPinned("Measurment"));
        assertEquals(Integer.valueOf(43), ((Measurement) ParseHelper.getPinned(pinId)).getCount());

        assertTrue(ParseHelper.unpinObject(restored));
        assertNull(restored.getServerVersion());
        assertEquals(0, ParseHelper.countPinned("Measurment"));
    }

    @Test
    public void devicesAreResavedOnlyForANewerVersion() {
        Device device = ParseHelper.buildDeviceInfo(RuntimeEnvironment.getApplication(), null, null, null, false);
        assertTrue(ParseHelper.pinObject(device));
        Device copy = ParseHelper.findPinnedByPinName("Device", Device.class);
        assertTrue(Device.equalsDevice(device, copy));

        copy.setSimOperator("Other");
        assertFalse(Device.equalsDevice(device, copy));
        // Same version as stored: nothing is resaved.
        assertEquals(0, ParseHelper.updateDeviceVersion(0));
    }
}
