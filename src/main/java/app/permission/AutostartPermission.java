/*
 * Treats a device-specific autostart setting as a permission. The autostart helper library is
 * asked once whether this device has an autostart screen. If it has none, the permission counts as
 * granted. Otherwise it counts as granted only after the screen has been opened once, which is
 * remembered through a flag in the shared preferences. Both isGranted and requestPermission run
 * the one-time lookup before reading its result.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.judemanutd.autostarter.AutoStartPermissionHelper;

public class AutostartPermission extends BasePermission {
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * checked and dialogNeeded cache the one-time library lookup; dialogNeeded means nothing until
     * checked is true.
     */
    private boolean checked;
    private boolean dialogNeeded;

    public AutostartPermission(final Context context, final int labelRes, final int requestCode, final SharedPreferences preferences) {
        super(labelRes, requestCode);
        this.context = context;
        this.checked = false;
        this.dialogNeeded = false;
        this.preferences = preferences;
    }

    /**
     * Determines once whether the autostart dialog is needed on this device.
     */
    private synchronized void checkDialogNeeded() {
        if (!checked) {
            checked = true;
            dialogNeeded = AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(context, false);
        }
    }

    @Override
    public boolean isGranted() {
        if (!checked)
            checkDialogNeeded();

        if (!dialogNeeded)
            return true;

        // Read back from the flag written by requestPermission; it defaults to false, so a fresh
        // install with an autostart screen counts as not granted.
        return preferences.getBoolean("DISPLAYED_AUTOSTART_DIALOG", false);
    }

    @Override
    public boolean shouldShowRationale(final Activity activity) {
        return true;
    }

    @Override
    protected boolean requestPermission(final Activity activity) {
        if (!checked)
            checkDialogNeeded();

        final boolean enableBoot = AutoStartPermissionHelper.getInstance().getAutoStartPermission(activity, true, false);
        // The flag is written whatever the helper returned, so one attempt is enough to count as
        // granted; commit() writes synchronously, so the next isGranted call already sees it.
        preferences.edit().putBoolean("DISPLAYED_AUTOSTART_DIALOG", true).commit();
        return enableBoot;
    }
}
