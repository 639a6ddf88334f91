/*
 * Permission to draw over other apps. Its granted state and rationale come from RuntimePermission
 * for SYSTEM_ALERT_WINDOW. It is requested by opening the system overlay-permission screen for the
 * package for a result, not through the runtime-permission dialog.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.log.AppLog;

public class OverlayPermission extends RuntimePermission {
    private static final String LOG_TAG = "b";

    /**
     * A single-entry array handed to RuntimePermission, whose isGranted and shouldShowRationale
     * loop over it.
     */
    private static final String[] PERMISSIONS = new String[] {Manifest.permission.SYSTEM_ALERT_WINDOW};

    /**
     * Used in the "package:" data URI so the settings screen opens for this app.
     */
    protected final String packageName;

    public OverlayPermission(final Context context, final int labelRes, final int requestCode, final String packageName) {
        super(context, labelRes, requestCode, PERMISSIONS);
        this.packageName = packageName;
    }


    @Override
    protected boolean requestPermission(final Activity activity) {
        if(activity == null) {
            AppLog.verbose(LOG_TAG, "Cannot request permission because activity is null");
            return false;
        }

        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        try {
            activity.startActivityForResult(intent, getRequestCode());
            return true;
        } catch (final Exception ex) {
            AppLog.verbose(LOG_TAG, "Cannot request permission because " + ex.getMessage());
            return false;
        }
    }
}
