/*
 * Permission to schedule exact alarms. It counts as granted when
 * AlarmManager.canScheduleExactAlarms returns true, and is requested by starting the system
 * exact-alarm screen for the package for a result. It returns false, so BasePermission reports
 * FINISHED, when there is no activity or the screen cannot be started.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.log.AppLog;

import pl.rendator.rendator.R;

@TargetApi(Build.VERSION_CODES.S)
public class ExactAlarmPermission extends BasePermission {

    private static final String LOG_TAG = "a";

    private final Context context;
    private final String packageName;

    public ExactAlarmPermission(final Context context, final int requestCode, final String packageName) {
        super(R.string.permission_alarm, requestCode);
        this.context = context;
        this.packageName = packageName;
    }


    @Override
    public boolean isGranted() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Queried on every call, so access granted on the settings screen shows up on the next
        // check.
        return alarmManager.canScheduleExactAlarms();
    }

    @Override
    public boolean shouldShowRationale(final Activity activity) {
        return true;
    }

    @Override
    @SuppressLint("BatteryLife")
    protected boolean requestPermission(final Activity activity) {
        if(activity == null) {
            AppLog.verbose(LOG_TAG, "Cannot request permission because activity is null");
            return false;
        }
        try {
            // Built inside the try, so any exception from building or starting the intent is
            // logged and ends the request.
            final Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + packageName));
            // The request code lets a chain route the returned result back here through
            // matchesRequestCode.
            activity.startActivityForResult(intent, getRequestCode());
            return true;
        } catch (final Exception ex) {
            AppLog.verbose(LOG_TAG, "Cannot request permission because " + ex.getMessage());
            return false;
        }
    }
}
