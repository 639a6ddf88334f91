package org.app.core.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppModule;
import app.BenchmarkConfig;
import app.analytics.AnalyticsComponentFactory;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;

/**
 * Without Play services the tracker listens to the platform providers; a start with another
 * priority re-requests updates at that priority, and stop removes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void priorityChangesReRequestPlatformUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().fromContext(app).setDebug(true).build();
        AppModule module = new AppModule(app, config);
        Bootstrap.init(app, module, AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        LocationTracker tracker = Bootstrap.instance.getLocationTracker();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        tracker.start(LocationTracker.LocationPriority.HIGH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000L, interval(manager, LocationManager.GPS_PROVIDER));

        tracker.start(LocationTracker.LocationPriority.VERY_LOW);
        assertEquals(600000L, interval(manager, LocationManager.GPS_PROVIDER));
        assertEquals(600000L, interval(manager, LocationManager.NETWORK_PROVIDER));

        // The same priority again changes nothing; stop removes the updates.
        tracker.start(LocationTracker.LocationPriority.VERY_LOW);
        assertEquals(600000L, interval(manager, LocationManager.GPS_PROVIDER));
        tracker.stop();
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    private static long interval(LocationManager manager, String provider) {
        return shadowOf(manager).getLocationRequests(provider).get(0).getIntervalMillis();
    }
}
