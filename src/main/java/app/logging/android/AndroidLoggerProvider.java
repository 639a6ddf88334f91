/*
 * Dagger factory for AndroidLogger, reached as a lazily created singleton. Its get() builds a new,
 * separate AndroidLogger on each call.
 */
package app.logging.android;

import dagger.internal.Factory;

public final class AndroidLoggerProvider implements Factory<AndroidLogger> {

    public static AndroidLoggerProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static AndroidLogger createLogger() {
        return new AndroidLogger();
    }

    @Override
    public AndroidLogger get() {
        return createLogger();
    }

    /**
     * The holder class puts off creating INSTANCE until getInstance first runs; JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {

        private static final AndroidLoggerProvider INSTANCE = new AndroidLoggerProvider();
    }
}
