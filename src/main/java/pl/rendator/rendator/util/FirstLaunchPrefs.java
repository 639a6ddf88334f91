/*
 * Keeps one app-wide flag in the private "preferences" store that tells whether the app is on its
 * first launch. Reading it before anything was written gives true, and writes are applied
 * asynchronously.
 */
package pl.rendator.rendator.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {
    private SharedPreferences prefs;

    private FirstLaunchPrefs(Context context) {
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @SuppressLint("StaticFieldLeak")
    private static FirstLaunchPrefs instance;

    public static FirstLaunchPrefs getInstance(Context context) {
        if (instance == null)
            instance = new FirstLaunchPrefs(context.getApplicationContext());

        return instance;
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("first_launch", firstLaunch).apply();
    }
}
