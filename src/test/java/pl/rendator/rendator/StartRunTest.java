package pl.rendator.rendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ConfigManager;

import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.parse.Bootstrap;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import app.query.impl.MeasurementDao;
import pl.rendator.rendator.fragments.ScreensTest;
import pl.rendator.rendator.help_overlay.HelpOverlayFragment;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * The app started on the host's phone, as a user starts it: each job of the device's part runs
 * from the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bootPhone() {
        PhoneHost.boot();
    }

    /** The texts on show: each text view shown with all its parents, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static View open(MainActivity activity, int drawerItem) {
        activity.onNavigationDrawerItemSelected(drawerItem);
        PhoneHost.idle(100);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private CharSequence notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(R.string.gsm_service_started);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void permissionPromptsAnsweredLeadToTheLoggingService() {
        MainActivity activity = PhoneHost.launch();
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION}) {
            assertEquals(permission, 0, app.checkSelfPermission(permission));
        }
        assertTrue(((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(app.getPackageName()));
        assertTrue(((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms());
        assertNotNull(PhoneHost.service(GsmService.class));
        assertTrue(Bootstrap.instance.getGsmServiceConnector().isBound());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fedReadingsReachTheStoreAndTheScreens() {
        MainActivity activity = PhoneHost.launch();
        PhoneHost.fix(50.0614, 19.9372);
        SignalStore store = Bootstrap.instance.getSignalStore();
        assertTrue(PhoneHost.await(() -> store.LOCATION.getValue().getValue() != null
                && Boolean.TRUE.equals(store.IS_CONNECTED.getValue().getValue()), 10_000));
        assertEquals(Boolean.TRUE, store.IS_CELLULAR.getValue().getValue());
        assertEquals("internet", store.APN.getValue().getValue());
        String live = texts(open(activity, 3));
        assertTrue(live, live.contains("50.0614") && live.contains("19.9372"));
        String coverage = texts(open(activity, 0));
        assertTrue(coverage, coverage.contains(PhoneHost.operatorName) && coverage.contains("LTE") && coverage.matches("(?s).*-9[456] dBm.*"));
    }

    @Test
    public void loggingServiceWritesMeasurementsAndFollowsThePower() {
        MainActivity activity = PhoneHost.launch();
        PhoneHost.fix(52.2297, 21.0122);
        MeasurementDao measurements = Bootstrap.instance.getMeasurementDao();
        assertTrue(PhoneHost.await(() -> measurements.ensureOpen() && measurements.count() > 0, 30_000));
        assertEquals(52.2297, measurements.getLatest().getLocation().getLatitude().getRawValue(), 1e-6);
        String high = app.getString(R.string.gsm_service_high_accuracy);
        assertTrue(PhoneHost.await(() -> high.contentEquals(String.valueOf(notificationText())), 10_000));
        // With the app off screen, pulling the charger drops to low power after a 10 s grace.
        PhoneHost.home(activity);
        PhoneHost.plug(false);
        PhoneHost.idle(9_000);
        assertEquals(high, String.valueOf(notificationText()));
        PhoneHost.idle(1_000);
        assertEquals(app.getString(R.string.gsm_service_low_power), String.valueOf(notificationText()));
    }

    @Test
    public void aLongRunKeepsLoggingWithTheBatteryAndSimCountryAndMapsEachPlace() throws Exception {
        MainActivity activity = PhoneHost.launch();
        PhoneHost.fix(52.2297, 21.0122);
        MeasurementDao measurements = Bootstrap.instance.getMeasurementDao();
        // Past the 15 s after which the service drops the readings of a signal that stood still.
        PhoneHost.await(() -> false, 20_000);
        int early = measurements.ensureOpen() ? measurements.count() : 0;
        PhoneHost.fix(52.2397, 21.0222);
        assertTrue(PhoneHost.await(() -> measurements.count() > early
                && measurements.getLatest().getLocation().getLatitude().getRawValue() == 52.2397, 20_000));
        JSONObject extra = measurements.getLatest().getExtraInfo();
        assertEquals(extra.toString(), PhoneHost.batteryLevel, extra.getInt("batteryPercentage"));
        assertEquals("pl", extra.getString("simCountryIso"));
        // The Coverage map's live samples put a marker at the second place.
        Object map = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.container), "googleMap");
        assertTrue(PhoneHost.await(() -> {
            List<MarkerOptions> markers = ReflectionHelpers.getField(map, "markers");
            return markers.stream().anyMatch(marker -> ReflectionHelpers.<LatLng>getField(marker, "position").latitude == 52.2397);
        }, 10_000));
    }

    @Test
    public void systemPingRunsWhereTheOperatorMatchesPingInclude() throws Exception {
        // The server's admin sets the config key; the app fetches it on its start.
        ParseJobsTest.rest("PUT", "config", "{\"params\":{\"pingInclude\":\".*:26099\"}}");
        PhoneHost.operator = "26099";
        try {
            PhoneHost.boot();
            PhoneHost.launch();
            assertTrue(PhoneHost.await(() -> ".*:26099".equals(com.parse.ParseConfig.getCurrentConfig().getString("pingInclude")), 20_000));
            // The next start of the logging service runs the system ping.
            stopLoggingService();
            PhoneHost.launch();
            assertTrue(PhoneHost.await(() -> {
                Pair<?, NetworkTest<? extends NamedTask>> event = Bootstrap.instance.getTestManager().getTestEvents().getValue();
                return event != null && event.second instanceof LatencyTest
                        && event.second.getTestOriginator() == TestOriginator.SYSTEM;
            }, 60_000));
            // It runs to its end here, so none of its work outlives this app into the next test's.
            assertTrue(PhoneHost.await(() -> Bootstrap.instance.getTestManager().getCanStart().getValue(), 60_000));
        } finally {
            PhoneHost.operator = "26001";
        }
    }

    private static void stopLoggingService() {
        Bootstrap.instance.getGsmServiceConnector().getService().requestExit();
        assertTrue(PhoneHost.await(() -> PhoneHost.service(GsmService.class) == null, 10_000));
    }

    @Test
    public void watchdogRestartsAStoppedServiceOnlyAfterTheEula() {
        PhoneHost.launch();
        SharedPreferences preferences = Bootstrap.instance.getSharedPreferences();
        preferences.edit().putInt("eula", 0).putBoolean("startOnBoot", true).commit();
        stopLoggingService();
        assertFalse("not restarted before the EULA", PhoneHost.await(() -> PhoneHost.service(GsmService.class) != null, 17_000));

        preferences.edit().putInt("eula", 1).commit();
        PhoneHost.launch();
        stopLoggingService();
        assertTrue("restarted by the alarm", PhoneHost.await(() -> PhoneHost.service(GsmService.class) != null, 17_000));
    }

    @Test
    public void helpOverlayAndEulaShowOnTheFirstLaunchOnly() {
        String eula = app.getString(R.string.eula_prompt);
        MainActivity first = PhoneHost.launch();
        assertTrue(shownDialogs().contains(eula));
        assertFalse(ConfigManager.needsEula());
        Fragment overlay = first.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(overlay instanceof HelpOverlayFragment);
        // The steps show after a second; swiping back from the first one ends the overlay.
        PhoneHost.idle(1_000);
        ViewPager pager = ScreensTest.first(overlay.getView(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        PhoneHost.idle(100);

        ShadowDialog.reset();
        MainActivity next = PhoneHost.launch();
        assertFalse(next.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HelpOverlayFragment);
        assertFalse(shownDialogs().contains(eula));
    }

    private static String shownDialogs() {
        StringBuilder messages = new StringBuilder();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.append(shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
        return messages.toString();
    }
}
