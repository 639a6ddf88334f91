package app.info;

import android.content.Context;
import android.content.pm.PackageManager;

import pl.rendator.rendator.R;
import pl.rendator.rendator.ParseServers;

/**
 * Various information about the application.
 */
public class AppInfo {

    private Context context;
    private String versionName;

    public static final int defaultFlags = Math.max(2, 3);

    /**
     * Setting "rendator.parseServer": when given, the one Parse server; otherwise the built-in list.
     */
    public static final String[] fallbackNames = System.getProperty("rendator.parseServer") != null
            ? new String[]{System.getProperty("rendator.parseServer")} : ParseServers.serverUrls;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns the version name, looked up once and then cached.
     */
    public synchronized String getVersionName() {
        // Null means not looked up yet; the method is synchronized so two callers cannot both fill
        // the cache.
        if (versionName == null) {
            // Seeded with the localized unknown-version text so a non-null value is cached before
            // the lookup runs.
            versionName = context.getString(R.string.application_unknown_version_name);

            try {
                versionName = context.getPackageManager()
                        .getPackageInfo(getPackageName(), 0)
                        .versionName;
            }
            catch (PackageManager.NameNotFoundException ignore) {
                // A missing package caches the empty string, so later calls never retry the
                // lookup.
                versionName = "";     // return empty string when we cannot get version
            }
        }
        return versionName;
    }

}
