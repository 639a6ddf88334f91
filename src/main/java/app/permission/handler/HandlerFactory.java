/*
 * Holds the construction and selection logic that the Dagger factories in this package call into.
 * The create methods build each handler or rationale with new, wiring in the handler it is built
 * from and a RequestHandler provider. The select methods compare BenchmarkConfig fields against
 * Build.VERSION_CODES constants, or check a debug flag, and resolve only the chosen Provider.
 * Because selection works on Providers, these methods never construct the handlers of branches
 * that are not picked.
 */
package app.permission.handler;

import android.content.Context;
import android.os.Build;
import app.BenchmarkConfig;
import rationale.legacy.LegacyPermissionRationale;
import rationale.versioned.Api28PermissionRationale;
import rationale.versioned.Api29PermissionRationale;
import rationale.versioned.Api30PermissionRationale;
import rationale.versioned.Api31PermissionRationale;
import rationale.versioned.Api33PermissionRationale;
import rationale.versioned.PreferencesPermissionRationale;
import javax.inject.Provider;

public abstract class HandlerFactory {
    /**
     * Makes the LegacyPermissionRationale the fallback of the new PermissionUsageHandler, so ALERT
     * requests are served by the usage handler and every other type falls through to the
     * rationale.
     */
    static PermissionUsageHandler createSettingsUsageHandler(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, LegacyPermissionRationale settings) {
        return new PermissionUsageHandler(handler, settings, deviceInfo, context);
    }

    /**
     * Same as above but with a PreferencesPermissionRationale as the fallback; the two methods
     * differ only in which handler sits below the usage handler.
     */
    static PermissionUsageHandler createLegacyUsageHandler(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, PreferencesPermissionRationale legacy) {
        return new PermissionUsageHandler(handler, legacy, deviceInfo, context);
    }

    // The debug flag decides which of the two handler chains is used.
    static RequestHandler selectHandler(BenchmarkConfig deviceInfo, Provider<RequestHandler> primary, Provider<RequestHandler> fallback) {
        // Only the chosen provider is resolved: with debug false this calls fallback.get() and
        // leaves primary untouched.
        return deviceInfo.debug ? primary.get() : fallback.get();
    }

    static Api28PermissionRationale createApi28PermissionRationale(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, PermissionUsageHandler usage) {
        // The constructor takes its arguments in a different order from this method: usage comes
        // second and deviceInfo last.
        return new Api28PermissionRationale(handler, usage, context, deviceInfo);
    }

    static Api29PermissionRationale createApi29PermissionRationale(Provider<RequestHandler> handler, Context context, Api28PermissionRationale wrap) {
        return new Api29PermissionRationale(handler, wrap, context);
    }

    static Api30PermissionRationale createApi30PermissionRationale(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, Api29PermissionRationale dialog) {
        return new Api30PermissionRationale(handler, dialog, context);
    }

    static Api31PermissionRationale createApi31PermissionRationale(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, Api30PermissionRationale prefs) {
        return new Api31PermissionRationale(handler, prefs, context, deviceInfo);
    }

    static Api33PermissionRationale createApi33PermissionRationale(Provider<RequestHandler> handler, BenchmarkConfig deviceInfo, Context context, Api31PermissionRationale state) {
        return new Api33PermissionRationale(handler, state, context);
    }

    static RequestHandler selectByApi(BenchmarkConfig deviceInfo, Provider<PermissionUsageHandler> usage, Provider<LegacyPermissionRationale> settings) {
        // M is API 23, so a device reporting 23 or higher gets the usage handler and one reporting
        // 22 gets the settings rationale.
        if (deviceInfo.sdkVersion >= Build.VERSION_CODES.M) {
            return usage.get();
        } else {
            return settings.get();
        }
    }

    // Picks the newest handler the device's SDK level supports.
    static RequestHandler selectByVersion(BenchmarkConfig deviceInfo, Provider<Api33PermissionRationale> event, Provider<Api31PermissionRationale> state, Provider<Api30PermissionRationale> prefs, Provider<Api29PermissionRationale> dialog, Provider<Api28PermissionRationale> wrap, Provider<PermissionUsageHandler> usage, Provider<PreferencesPermissionRationale> legacy) {
        // Checks run newest first and the first match wins. For example, sdkVersion 32 fails the
        // TIRAMISU (33) test and returns state, while 26 falls through to the M (23) branch and
        // returns usage.
        if (deviceInfo.sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return event.get();
        } else if (deviceInfo.sdkVersion >= Build.VERSION_CODES.S) {
            return state.get();
        } else if (deviceInfo.sdkVersion >= Build.VERSION_CODES.R) {
            return prefs.get();
        } else if (deviceInfo.sdkVersion >= Build.VERSION_CODES.Q) {
            return dialog.get();
        } else if (deviceInfo.sdkVersion >= Build.VERSION_CODES.P) {
            return wrap.get();
        } else if (deviceInfo.sdkVersion >= Build.VERSION_CODES.M) {
            return usage.get();
        } else {
            return legacy.get();
        }
    }
}
