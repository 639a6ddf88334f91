/*
 * Handles only ALERT requests, building an OverlayPermissionApi23 from a string resource, the
 * computed index and the configured package name. Every other type returns null, so
 * PermissionHandler passes it on to the fallback.
 */
package app.permission.handler;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import app.BenchmarkConfig;
import app.permission.PermissionType;
import app.permission.OverlayPermissionApi23;
import app.permission.PermissionRequest;
import javax.inject.Provider;
import pl.rendator.rendator.R;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUsageHandler extends PermissionHandler {
    private final BenchmarkConfig deviceInfo;
    
    public PermissionUsageHandler(Provider<RequestHandler> handlerProvider, RequestHandler fallback, BenchmarkConfig deviceInfo, Context context) {
        // The offset block is fixed at API level M, so indices from handle() on this handler start
        // at scaleByTypeCount(23).
        super(handlerProvider, fallback, context, scaleByTypeCount(Build.VERSION_CODES.M));
        this.deviceInfo = deviceInfo;
    }

    @Override
    public PermissionRequest createHandler(int offset, PermissionType permissionType) {
        if (permissionType == PermissionType.ALERT) {
            return new OverlayPermissionApi23(context, R.string.permission_usage_description, indexFor(offset, permissionType), deviceInfo.packageName);
        }
        return null;
    }
}
