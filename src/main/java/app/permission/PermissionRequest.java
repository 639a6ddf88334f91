/*
 * Contract for one permission or a chain of them: check whether it is granted, start a request,
 * and handle the activity result that comes back. RequestResult tells the caller whether more is
 * still pending.
 */
package app.permission;

import android.app.Activity;

public interface PermissionRequest {
    boolean matchesRequestCode(final int requestCode);

    int getLabelRes();

    enum RequestResult { REQUESTED, HANDLING, FINISHED }

    boolean isGranted();

    boolean shouldShowRationale(final Activity activity);

    RequestResult request(final Activity activity);

    RequestResult onActivityResult(final Activity activity, final int requestCode);
}
