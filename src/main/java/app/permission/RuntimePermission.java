/*
 * Base for permissions checked through Android's runtime-permission model. An instance holds a
 * list of permission names and counts as granted only when every name passes
 * ContextCompat.checkSelfPermission. A rationale is wanted when the system asks for one for any of
 * the names. Subclasses decide how the request is made.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class RuntimePermission extends BasePermission {

    protected final Context context;
    protected final String[] permissions;

    protected RuntimePermission(final Context context, final int labelRes, final int requestCode, final String[] permissions) {
        super(labelRes, requestCode);
        this.context = context;
        this.permissions = permissions;
    }

    private boolean isRationaleNeeded(final Activity activity, final String permission) {
        if (activity == null) {
            // With no activity the system cannot be asked, so no rationale is reported.
            return false;
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    @Override
    public boolean isGranted() {
        // An empty permission array counts as granted.
        for (final String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean shouldShowRationale(final Activity activity) {
        // One name needing a rationale is enough; an empty array gives false.
        for (final String permission : permissions) {
            if (isRationaleNeeded(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isPermissionGranted(final String permission) {
        // A null context or null permission name counts as not granted instead of reaching
        // checkSelfPermission.
        return context != null && permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
