package pl.rendator.rfcore.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import pl.rendator.rendator.R;
import pl.rendator.rendator.RendatorApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = RendatorApplication.class)
public class GsmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CharSequence shownText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(R.string.gsm_service_started).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void unpluggingDropsToLowPowerOnlyAfterTheTenSecondGrace() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        Robolectric.buildService(GsmService.class).create().startCommand(0, 1);
        String high = app.getString(R.string.gsm_service_high_accuracy);
        // The start-up work runs in the background; plugged in, it settles in high accuracy.
        for (int i = 0; i < 50 && !high.contentEquals(shownText()); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(high, shownText().toString());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(9_000);
        assertEquals(high, shownText().toString());
        idle(1_000);
        assertEquals(app.getString(R.string.gsm_service_low_power), shownText().toString());
    }
}
