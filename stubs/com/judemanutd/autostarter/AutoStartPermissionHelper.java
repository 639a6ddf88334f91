/*
 * Stand-in for AutoStartPermissionHelper of the AutoStarter library (not served). Some vendors'
 * systems stop apps from starting on their own unless the user allows it in a vendor settings
 * screen; this finds that screen for the device's manufacturer and opens it.
 */
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    /** Manufacturer, then the package and activity of its autostart settings screen. */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    private AutoStartPermissionHelper() {
    }

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when this device has an autostart settings screen; with onlyIfSupported, also when the
     * vendor is known but the screen was not found on the device.
     */
    public boolean isAutoStartPermissionAvailable(Context context, boolean onlyIfSupported) {
        final String[] screen = screenFor(Build.MANUFACTURER);
        if (screen == null) return false;
        return !onlyIfSupported || findIntent(context, screen) != null;
    }

    /**
     * Opens the vendor's autostart settings screen when open is set; false when it cannot be found
     * or started.
     */
    public boolean getAutoStartPermission(Context context, boolean open, boolean newTask) {
        final String[] screen = screenFor(Build.MANUFACTURER);
        if (screen == null) return false;

        final Intent intent = findIntent(context, screen);
        if (intent == null) return false;
        if (!open) return true;

        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String[] screenFor(String manufacturer) {
        if (manufacturer == null) return null;
        final String name = manufacturer.toLowerCase(Locale.US);
        for (String[] screen : SCREENS) {
            if (name.equals(screen[0])) return screen;
        }
        return null;
    }

    private static Intent findIntent(Context context, String[] screen) {
        final Intent intent = new Intent().setComponent(new ComponentName(screen[1], screen[2]));
        final PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() ? null : intent;
    }
}
