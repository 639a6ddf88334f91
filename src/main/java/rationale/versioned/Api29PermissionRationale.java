/*
 * Supplies two requests for Android Q targets: a background location request, and a chained
 * request for RECOMMENDED. Unlike the P handler, the chain's first member is built in this class
 * and bundles background location with the usual location, phone state and internet permissions.
 * Its AUTOSTART and BATTERY members are still fetched through handlerProvider using the derived
 * code range. No BenchmarkConfig is injected, because no case needs a package name. Other types
 * yield null.
 */
package rationale.versioned;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.PermissionChain;
import app.permission.PermissionRequest;
import app.permission.RuntimePermissionRequest;

import javax.inject.Provider;

import pl.rendator.rendator.R;

@TargetApi(Build.VERSION_CODES.Q)
public class Api29PermissionRationale extends PermissionHandler {

    public Api29PermissionRationale(Provider<RequestHandler> base,
                                    RequestHandler fallback, Context c) {

        // Forwards the fallback handler and scaleByTypeCount(29) to the superclass.
        super(base, fallback, c, PermissionHandler.scaleByTypeCount(29));
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        switch (type) {

            // Asks for background location on its own, with a separate rationale string instead of
            // the generic permission_usage_description.
            case BACKGROUND_LOCATION:

                return new RuntimePermissionRequest(this.context, R.string.background_location_usage_description,
                        indexFor(index, PermissionType.BACKGROUND_LOCATION), new String[] {
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                });

            // The chain code is derived once from the caller's index, and every member below is
            // keyed from that value.
            case RECOMMENDED:

                // Combines the recommended permissions into one chained request
                int baseCode = PermissionChain.codeRange(indexFor(index, PermissionType.RECOMMENDED));

                // The first member's code is indexFor(baseCode, RECOMMENDED), so baseCode goes
                // through indexFor a second time. This request lists fine, coarse and background
                // location together with phone state and internet. No OBLIGATORY member is
                // fetched; this request takes its place.
                return new PermissionChain(baseCode, new PermissionRequest[] {

                        new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(baseCode, PermissionType.RECOMMENDED),
                                new String[] {
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.INTERNET,
                                }),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.AUTOSTART),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.BATTERY),
                });

            // Types other than BACKGROUND_LOCATION and RECOMMENDED return null.
            default:

                return null;
        }
    }
}
