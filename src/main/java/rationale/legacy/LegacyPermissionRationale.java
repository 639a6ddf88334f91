/*
 * Turns a PermissionType into one permission request object. Every runtime request it builds uses
 * R.string.permission_usage_description as its rationale text. The PermissionHandler superclass
 * keeps the injected RequestHandler provider and the context. BenchmarkConfig only supplies the
 * package name that the overlay request needs. createHandler is the only method added here: each
 * case gets its request code from indexFor(index, type), and a type with no case gets null.
 */
package rationale.legacy;

import android.Manifest;
import android.content.Context;

import app.BenchmarkConfig;
import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.OverlayPermission;
import app.permission.PermissionRequest;
import app.permission.RuntimePermissionRequest;

import javax.inject.Provider;

import pl.rendator.rendator.R;

public class LegacyPermissionRationale extends PermissionHandler {

    /**
     * Read only in the ALERT case, for its packageName.
     */
    private final BenchmarkConfig settings;

    public LegacyPermissionRationale(Provider<RequestHandler> base, BenchmarkConfig settings, Context c) {

        // Passes null where the versioned handlers pass a fallback RequestHandler, and uses the
        // same scaleByTypeCount(17) argument as PreferencesPermissionRationale.
        super(base, null, c, scaleByTypeCount(17));

        this.settings = settings;
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        // Switching on a null enum throws NullPointerException before any case runs, so type must
        // be non-null.
        switch (type) {

            case ALERT:

                // The second argument is 0 where the runtime requests pass a string resource id.
                return new OverlayPermission(this.context, 0, indexFor(index, type), this.settings.packageName);

            // RECOMMENDED falls through to OBLIGATORY, so both build the same four-permission
            // request and differ only in the type handed to indexFor.
            case RECOMMENDED:
            case OBLIGATORY:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                        });

            // Keeps only the fine and coarse location entries of the OBLIGATORY list, without
            // phone state or internet.
            case LOCATION:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        });

            // Coarse location, phone state and internet, but no fine location.
            case MINIMAL:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET,
                        });

            case INTERNET:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.INTERNET,
                        });

            // Read and write external storage are requested together as one request.
            case STORAGE:

                return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        });

            // Types without a case, for example BATTERY, AUTOSTART or ALARM, return null, so
            // callers must handle a missing request.
            default:

                return null;
        }
    }
}
