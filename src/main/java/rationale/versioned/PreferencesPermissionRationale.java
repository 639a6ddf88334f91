/*
 * Maps a PermissionType to a permission request, like the legacy handler, but with two
 * differences. RECOMMENDED becomes a chain, and there is an AUTOSTART request backed by
 * SharedPreferences. The chain fetches its OBLIGATORY and AUTOSTART members through
 * handlerProvider, so they may resolve to the requests built in this same method. BenchmarkConfig
 * provides the package name for the overlay request, and the preferences are used only by the
 * autostart request. No fallback handler is passed to the superclass. Types with no case yield
 * null.
 */
package rationale.versioned;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import app.BenchmarkConfig;
import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.AutostartPermission;
import app.permission.OverlayPermission;
import app.permission.PermissionChain;
import app.permission.PermissionRequest;
import app.permission.RuntimePermissionRequest;

import javax.inject.Provider;

import pl.rendator.rendator.R;

public class PreferencesPermissionRationale extends PermissionHandler {

    private final BenchmarkConfig settings;

    /**
     * Used only by the AUTOSTART request, which receives it together with the autostart dialog
     * text.
     */
    private final SharedPreferences preferences;

    public PreferencesPermissionRationale(Provider<RequestHandler> base, BenchmarkConfig settings, Context c, SharedPreferences preferences) {

        // Same null fallback and scaleByTypeCount(17) argument as LegacyPermissionRationale.
        super(base, null, c, scaleByTypeCount(17));

        this.settings = settings;

        this.preferences = preferences;
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        switch (type) {

            case ALERT:

                // Same overlay request as the legacy handler: 0 in the second position and the
                // package name from settings.
                return new OverlayPermission(this.context, 0, indexFor(index, type), this.settings.packageName);

            case MINIMAL:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                        });

            // Unlike the legacy handler, OBLIGATORY has its own case and RECOMMENDED does not fall
            // through to it.
            case OBLIGATORY:
                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                        });

            // RECOMMENDED becomes a two-member chain, OBLIGATORY then AUTOSTART. Both are fetched
            // through handlerProvider with the derived code range rather than the caller's index.
            case RECOMMENDED:

                // Combines the recommended permissions into one chained request
                int codeRange = PermissionChain.codeRange(indexFor(index, PermissionType.RECOMMENDED));

                return new PermissionChain(codeRange, new PermissionRequest[]{
                        this.handlerProvider.get().handleAt(codeRange, PermissionType.OBLIGATORY),
                        this.handlerProvider.get().handleAt(codeRange, PermissionType.AUTOSTART),
                });

            // Only fine and coarse location, matching the legacy LOCATION request.
            case LOCATION:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        });

            case INTERNET:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.INTERNET,
                        });

            // Read and write external storage are requested together, as in the legacy handler.
            case STORAGE:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        });

            case AUTOSTART:

                // The only request built with the dialog text resource and the injected
                // SharedPreferences instead of a permission array.
                return new AutostartPermission(this.context, R.string.dialog_fragment_autostart_permission_info_content_text,
                        indexFor(index, type), this.preferences);

            // Types such as BATTERY, ALARM or BACKGROUND_LOCATION have no case here and return
            // null.
            default:

                return null;
        }
    }
}
