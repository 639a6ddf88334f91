/*
 * Supplies app-wide dependencies. The instance returns the Application and BenchmarkConfig it was
 * built with, and its static methods turn any Context into framework services. getContext returns
 * the same object as getApplication, so the Context and Application bindings are one instance. The
 * static methods need no module instance, so the factories call them directly with a Context from
 * their own provider.
 */
package app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppModule {
    private final Application application;
    private final BenchmarkConfig benchmarkConfig;

    public AppModule(Application application, BenchmarkConfig benchmarkConfig) {
        this.application = application;
        this.benchmarkConfig = benchmarkConfig;
    }

    BenchmarkConfig getBenchmarkConfig() {
        return benchmarkConfig;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public static LocalBroadcastManager provideLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static SharedPreferences provideSharedPreferences(Context context) {
        // Android keeps one SharedPreferences object per file name in a process, so every call
        // with this fixed name in MODE_PRIVATE reads and writes the same private file.
        final String name = "ServicePreferences";
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static SubscriptionManager provideSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }

    public static TelephonyManager provideTelephonyManager(Context context) {
        // getSystemService may return null, and the cast passes a null through to the caller.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WifiManager provideWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
