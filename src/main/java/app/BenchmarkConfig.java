/*
 * Holds the settings of one benchmark run together with identity details of the app. These come
 * from the installed package, the SDK level and fixed core values. ConfigBuilder collects the
 * values, optionally reads the package name, version and label from a Context, and build() copies
 * them into a config whose fields cannot change. The one exception is the active flag, which stays
 * mutable after building.
 */
package app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Benchmark config
 */
public class BenchmarkConfig {
    /**
     * The only non-final field, so a built config can be switched on or off later through
     * setActive.
     */
    private boolean active;
    public final int iterations;
    public final Class<?> activityClass;
    public final boolean debug;
    public final int sdkVersion;
    public final String appLabel;
    public final String packageName;
    public final String versionName;
    public final int versionCode;
    public final String coreVersion;
    public final int coreBuild;
    public final boolean testMode;

    private BenchmarkConfig(boolean active, int iterations, Class<?> activityClass, boolean debug, int sdkVersion, String appLabel, String platform, String versionName, int versionCode, String coreVersion, int coreBuild, boolean testMode) {
        this.active = active;
        this.iterations = iterations;
        this.activityClass = activityClass;
        this.debug = debug;
        this.sdkVersion = sdkVersion;
        this.appLabel = appLabel;
        // The builder passes its packageName in the position of this parameter.
        this.packageName = platform;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.coreVersion = coreVersion;
        this.coreBuild = coreBuild;
        this.testMode = testMode;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Benchmark config builder
     */
    public static class ConfigBuilder {

        private int iterations;
        private Class<?> activityClass;

        private boolean active = false;
        private boolean debug = false;
        /**
         * Read when the builder is created, so it holds the API level of the running device.
         */
        private int sdkVersion = Build.VERSION.SDK_INT;
        private String appLabel = "";
        private String packageName = "";
        private String versionName = "unknown";
        private int versionCode = 0;
        /**
         * No builder method changes coreVersion, coreBuild or sdkVersion, so every built config
         * carries these defaults.
         */
        private String coreVersion = "1.57.00";
        private int coreBuild = 695;
        private boolean testMode = false;

        private PackageInfo queryPackageInfo(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException ignore) {
                // A null result makes fromContext keep the defaults "unknown" and 0 for version
                // name and code.
                return null;
            }
        }

        /**
         * Builds the configuration
         */
        public BenchmarkConfig build() {
            // Each call copies the builder's current values into a new config. If the setters were
            // never called, iterations is 0 and activityClass is null.
            return new BenchmarkConfig(active,
                                       iterations, activityClass, debug, sdkVersion, appLabel, packageName, versionName,
                                       versionCode, coreVersion, coreBuild, testMode);
        }

        /**
         * Init from android context
         */
        public ConfigBuilder fromContext(Context context) {
            // Setting the package name here means a config built without fromContext has an empty
            // packageName and appLabel.
            packageName = context.getPackageName();

            PackageInfo info = queryPackageInfo(context);
            if (info != null) {
                versionName = info.versionName;
                versionCode = info.versionCode;
            }

            // Resolves the app label through its resource id from the application info, so the
            // text matches the current locale.
            appLabel = context.getString(context.getApplicationInfo().labelRes);
            return this;
        }

        public ConfigBuilder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * Set debug flag
         */
        public ConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Set activity class
         */
        public ConfigBuilder setActivityClass(Class<?> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        /**
         * Set iterations
         */
        public ConfigBuilder setIterations(int iterations) {
            this.iterations = iterations;
            return this;
        }

        /**
         * Set active flag
         */
        public ConfigBuilder setActive(boolean active) {
            this.active = active;
            return this;
        }
    }
}
