/*
 * Supplies two requests for Android P targets: the battery optimisation request, and a chained
 * request for RECOMMENDED. The chain's OBLIGATORY, AUTOSTART and BATTERY members are fetched
 * through handlerProvider rather than built here. So their content depends on whichever
 * RequestHandler the provider returns. Every other type yields null.
 */
package rationale.versioned;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.BenchmarkConfig;
import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.BatteryOptimizationPermission;
import app.permission.PermissionChain;
import app.permission.PermissionRequest;

import javax.inject.Provider;

@TargetApi(Build.VERSION_CODES.P)
public class Api28PermissionRationale extends PermissionHandler {

    /**
     * Read only in the BATTERY case, for the package name.
     */
    private final BenchmarkConfig settings;

    public Api28PermissionRationale(Provider<RequestHandler> base,
                                    RequestHandler fallback, Context c, BenchmarkConfig settings) {

        // Forwards the fallback RequestHandler to the superclass together with
        // scaleByTypeCount(28).
        super(base, fallback, c, PermissionHandler.scaleByTypeCount(28));

        this.settings = settings;
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        switch (type) {

            case BATTERY:

                // The request code comes from indexFor for the BATTERY type at the caller's index.
                return new BatteryOptimizationPermission(this.context, indexFor(index, PermissionType.BATTERY),
                        this.settings.packageName);

            // The members are looked up with baseCode instead of the caller's index, in the order
            // OBLIGATORY, AUTOSTART, BATTERY. handlerProvider.get() is called once for each
            // member.
            case RECOMMENDED:

                // Combines the recommended permissions into one chained request
                int baseCode = PermissionChain.codeRange(indexFor(index, PermissionType.RECOMMENDED));

                // As on the other API levels, baseCode is passed through
                // PermissionChain.codeRange here.
                return new PermissionChain(baseCode, new PermissionRequest[] {

                        this.handlerProvider.get().handleAt(baseCode, PermissionType.OBLIGATORY),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.AUTOSTART),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.BATTERY),
                });

            // Any other type returns null, for example ALARM or BACKGROUND_LOCATION.
            default:

                return null;
        }
    }
}
