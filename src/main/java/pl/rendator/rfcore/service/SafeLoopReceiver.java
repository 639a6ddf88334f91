/*
 * Keeps GsmService running with a self-rescheduling alarm. scheduleAlarm() arms a broadcast to
 * this receiver 15 s ahead, and each onReceive starts the service through the connector when it is
 * not running, then arms the next alarm. The loop ends on a tick where the service is not running
 * and start-on-boot is off.
 */
package pl.rendator.rfcore.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ConfigManager;
import app.log.AppLog;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.permission.PermissionType;

public class SafeLoopReceiver extends BroadcastReceiver {
    public static final String TAG = SafeLoopReceiver.class.getSimpleName();

    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void scheduleAlarm() {
        AppLog.debug(TAG, "Tick... safe loop");
        Context context = Bootstrap.instance.getContext();

        Intent intent = new Intent(context, SafeLoopReceiver.class);
        // Request code 15 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call, so an
        // alarm set with it replaces the pending one instead of adding another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Exact timing is tried only with the ALARM permission; if that call throws, control falls
        // through to the inexact set() below.
        if (Bootstrap.instance.getPermissionManager().isGranted(PermissionType.ALARM)) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15000, pIntent);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15000, pIntent);
                }

                return;
            } catch (Exception e) {
                AppLog.debug(TAG, "Error setting exact alarm: " + e);
            }
        }

        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15000, pIntent);
    }

    @Override
    public void onReceive(Context _context, Intent _intent) {
        Context context = Bootstrap.instance.getContext();
        ParseHelper.initializeParse(context);

        // we check running
        if (!isServiceRunning(context, GsmService.class)) {
            if (!ConfigManager.isStartOnBoot()) {
                return;
            }

            Bootstrap.instance.getGsmServiceConnector().start();
        }

        // Reached whenever the service was running or has just been started, so the loop also
        // continues while start-on-boot is off but the service runs.
        scheduleAlarm();
    }
}
