/*
 * Redefines only the OBLIGATORY request for TIRAMISU targets, adding POST_NOTIFICATIONS to the
 * fine location, coarse location, phone state and internet permissions. Every other type,
 * RECOMMENDED included, returns null.
 */
package rationale.versioned;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.PermissionRequest;
import app.permission.RuntimePermissionRequest;

import javax.inject.Provider;

import pl.rendator.rendator.R;

@TargetApi(Build.VERSION_CODES.TIRAMISU)
public class Api33PermissionRationale extends PermissionHandler {

    public Api33PermissionRationale(Provider<RequestHandler> base, RequestHandler fallback, Context c) {

        // Forwards the fallback handler and scaleByTypeCount(33) to the superclass.
        super(base, fallback, c, PermissionHandler.scaleByTypeCount(33));
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        if (type == PermissionType.OBLIGATORY) {

            // Same four permissions as the legacy OBLIGATORY list, plus POST_NOTIFICATIONS at the
            // end.
            return new RuntimePermissionRequest(this.context, R.string.permission_usage_description, indexFor(index, type),
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.POST_NOTIFICATIONS,
                    });
        }


        // Reached for every type except OBLIGATORY.
        return null;
    }
}
