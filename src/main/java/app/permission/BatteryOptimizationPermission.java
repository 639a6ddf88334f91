/*
 * Permission to be exempt from battery optimization for one package. It counts as granted when
 * PowerManager reports the package as ignoring optimizations. A request starts the system's
 * per-package exemption prompt for a result, using this instance's request code. If that prompt
 * cannot start, the general optimization settings list is opened instead. It returns false only
 * when there is no activity or neither screen can be started.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import app.log.AppLog;

import pl.rendator.rendator.R;

@TargetApi(Build.VERSION_CODES.P)
public class BatteryOptimizationPermission extends BasePermission {

    private static final String LOG_TAG = "g";

    private final Context context;
    /**
     * The package that is both checked and named in the "package:" data URI of the request.
     */
    private final String packageName;

    public BatteryOptimizationPermission(final Context context, final int requestCode, final String packageName) {
        super(R.string.permission_battery, requestCode);
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public boolean isGranted() {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }

    @Override
    public boolean shouldShowRationale(final Activity activity) {
        return true;
    }

    @Override
    @SuppressLint("BatteryLife")
    protected boolean requestPermission(final Activity activity) {
        // Without an activity nothing can be started; false makes BasePermission report FINISHED.
        if(activity == null) {
            AppLog.verbose(LOG_TAG, "Cannot request permission because activity is null");
            return false;
        }
        final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
        try {
            activity.startActivityForResult(intent, getRequestCode());
            return true;
        } catch (final Exception ex) {
            // The same Intent is reused with the settings-list action, and its package URI is
            // cleared before it is started again.
            try {
                // Fall back to the general battery optimization settings screen
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).setData(null);
                // Same request code as the first attempt, so the result is routed back to this
                // permission either way.
                activity.startActivityForResult(intent, getRequestCode());

                return true;
            } catch (final Exception ex2) {
                AppLog.verbose(LOG_TAG, "Cannot request permission because " + ex2.getMessage());
                // Both screens failed; false makes BasePermission report FINISHED.
                return false;
            }
        }
    }
}
