/*
 * Holds the application-wide component built in init, plus two small helpers for null-tolerant
 * equality and hashing.
 */
package app.parse;

import android.app.Application;

import java.util.Arrays;

import app.AppComponent;
import app.AppComponents;
import app.AppModule;
import app.log.LoggerProvider;

public class Bootstrap {
    public static AppComponent instance;

    /**
     * Must run before anything reads instance, which stays null until then; it starts signal
     * collection right after building the component.
     */
    public static void init(Application application, AppModule module, app.telemetry.logging.LoggerProvider telemetry, LoggerProvider loggerProvider) {
        instance = AppComponents.builder().telemetryProvider(telemetry).loggerProvider(loggerProvider).appModule(module).build();
        instance.startSignals();
    }

    /**
     * True when both arguments are null or are the same object; otherwise it uses first.equals.
     */
    public static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Example: hashOf("a", 1) equals Arrays.hashCode of that two-element array, and a call with no
     * arguments gives 1.
     */
    public static int hashOf(Object... params) {
        return Arrays.hashCode(params);
    }
}
