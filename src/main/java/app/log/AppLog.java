/*
 * Static logging front end: each call checks a fixed level taken from AppInfo.defaultFlags, then
 * forwards to a shared Logger. That Logger starts as a proxy that writes through an AndroidLogger.
 * Once Bootstrap.instance supplies a non-null logger, the proxy copies its tag over and puts that
 * logger in the static field, so later calls go straight to it. Debug, verbose and setTag need
 * level 3 or more; the error methods need 2 or more.
 */
package app.log;

import android.util.Log;

import app.info.AppInfo;
import app.AppComponent;
import app.logging.android.AndroidLogger;
import app.parse.Bootstrap;

public class AppLog {

    /**
     * Read once when the class loads; at 2 only the error methods pass their check, and below 2
     * nothing is logged.
     */
    public static final int logLevel = AppInfo.defaultFlags;

    /**
     * Not final: getCurrentLogger overwrites it once, and after that AppLog no longer reaches this
     * proxy.
     */
    private static Logger logger = new Logger() {

        private final Logger fallbackLogger = new AndroidLogger();

        // Uses logcat until the app component offers a logger, then replaces the static logger with it
        private Logger getCurrentLogger() {
            AppComponent appComponent = Bootstrap.instance;
            if (appComponent == null)
                return fallbackLogger;

            Logger logger = appComponent.getLogger();
            if (logger == null)
                return fallbackLogger;

            // Carries over any tag set earlier. For example, setTag("X") before the component is
            // ready lands on the fallback, and this line moves "X" to the new logger.
            logger.setTag(fallbackLogger.getTag());
            AppLog.logger = logger;
            return logger;
        }

        @Override
        public void verbose(String tag, String message) {
            getCurrentLogger().verbose(tag, message);
        }

        @Override
        public void verboseWithThrowable(String tag, String message, Throwable t) {
            getCurrentLogger().verboseWithThrowable(tag, message, t);
        }

        @Override
        public void error(String tag, String message) {
            getCurrentLogger().error(tag, message);
        }

        @Override
        public void errorWithThrowable(String tag, String message, Throwable t) {
            getCurrentLogger().errorWithThrowable(tag, message, t);
        }

        @Override
        public void debug(String tag, String message) {
            getCurrentLogger().debug(tag, message);
        }

        @Override
        public void debugWithThrowable(String tag, String message, Throwable t) {
            getCurrentLogger().debugWithThrowable(tag, message, t);
        }

        @Override
        public String getTag() {
            return getCurrentLogger().getTag();
        }

        @Override
        public void setTag(String tag) {
            getCurrentLogger().setTag(tag);
        }
    };

    public static void debug(String tag, String message) {
        if (logLevel >= 3) {
            logger.debug(tag, message);
        }
    }

    public static void debugWithThrowable(String tag, String message, Throwable t) {
        if (logLevel >= 3) {
            logger.debugWithThrowable(tag, message, t);
        }
    }

    public static void error(String tag, String message) {
        if (logLevel >= 2) {
            logger.error(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        if (logLevel >= 2) {
            logger.errorWithThrowable(tag, message, t);
        }
    }

    /**
     * Returns getMessage(), which can itself be null for an exception built without a message.
     */
    public static String describeException(Exception exception) {
        return (exception != null) ? exception.getMessage() : "No exception message";
    }

    /**
     * The new Throwable records the stack at this call, so the returned text also includes this
     * method's own frame.
     */
    public static String currentStackTrace() {
        return Log.getStackTraceString(new Throwable());
    }

    public static void setTag(String tag) {
        if (logLevel >= 3) {
            logger.setTag(tag);
        }
    }

    public static void verbose(String tag, String message) {
        if (logLevel >= 3) {
            logger.verbose(tag, message);
        }
    }

    public static void verboseWithThrowable(String tag, String message, Throwable t) {
        if (logLevel >= 3) {
            logger.verboseWithThrowable(tag, message, t);
        }
    }
}
