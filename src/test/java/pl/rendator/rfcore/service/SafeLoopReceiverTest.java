package pl.rendator.rfcore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.parse.Bootstrap;
import pl.rendator.rendator.RendatorApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = RendatorApplication.class)
public class SafeLoopReceiverTest {

    @Test
    public void stoppedServiceIsRestartedOnlyWhenStartOnBootCounts() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences preferences = Bootstrap.instance.getSharedPreferences();
        // Start on boot is stored as on, but counts as off until the EULA is accepted.
        preferences.edit().putBoolean("startOnBoot", true).commit();

        new SafeLoopReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull("the loop stops re-arming itself", shadowOf(alarms).getNextScheduledAlarm());

        preferences.edit().putInt("eula", 1).commit();
        new SafeLoopReceiver().onReceive(app, new Intent());
        assertEquals(GsmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
