/*
 * Overlay permission whose granted check asks Settings.canDrawOverlays, instead of the
 * runtime-permission check used by OverlayPermission; the request step is inherited unchanged.
 */
package app.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

@TargetApi(Build.VERSION_CODES.M)
public class OverlayPermissionApi23 extends OverlayPermission {

    public OverlayPermissionApi23(final Context context, final int labelRes, final int requestCode, final String packageName) {
        super(context, labelRes, requestCode, packageName);
    }

    @Override
    public boolean isGranted() {
        // Uses the context field inherited from RuntimePermission.
        return Settings.canDrawOverlays(context);
    }
}
