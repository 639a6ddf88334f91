/*
 * Requests runtime permissions through the standard system dialog, asking only for the names that
 * are still missing.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionRequest extends RuntimePermission {

    public RuntimePermissionRequest(final Context context, final int labelRes, final int requestCode, final String[] permissions) {
        super(context, labelRes, requestCode, permissions);
    }

    @Override
    protected boolean requestPermission(final Activity activity) {
        // Already-granted names are left out, so the dialog lists only what is missing.
        List<String> missingPermissions = new ArrayList<>();
        for (final String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty()) {
            // Nothing is missing, so no dialog is shown, and false makes BasePermission report
            // FINISHED.
            return false;
        }

        // The answer arrives through the activity's onRequestPermissionsResult with this request
        // code.
        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), getRequestCode());
        return true;
    }
}
