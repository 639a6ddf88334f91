/*
 * Shared base for single permissions: each instance allows one request attempt. The attempt is
 * handed to the subclass's requestPermission, whose boolean becomes REQUESTED or FINISHED. Any
 * exception it throws is logged and treated as FINISHED. The base also keeps the label resource
 * and request code, and by default any activity result finishes the request.
 */
package app.permission;

import android.app.Activity;

import app.log.AppLog;

public abstract class BasePermission implements PermissionRequest {

    private static final String LOG_TAG = "e";

    private final int labelRes;
    private final int requestCode;
    /**
     * Never reset, so after the first attempt every later request call returns FINISHED without
     * asking the subclass again.
     */
    private boolean requested;

    protected BasePermission(final int labelRes, final int requestCode) {
        this.labelRes = labelRes;
        this.requestCode = requestCode;
        this.requested = false;
    }

    @Override
    public final RequestResult request(final Activity activity) {
        if(requested) {
            return RequestResult.FINISHED;
        }

        // Set before the call, so an attempt that throws is not retried either.
        requested = true;
        final boolean result;
        try {
            result = requestPermission(activity);
        } catch (final Exception ex) {
            AppLog.errorWithThrowable(LOG_TAG, "Error requesting permission " + BasePermission.this.getClass().getSimpleName(), ex);
            return RequestResult.FINISHED;
        }
        return result ? RequestResult.REQUESTED : RequestResult.FINISHED;
    }

    @Override
    public boolean matchesRequestCode(final int requestCode) {
        // A request code of 0 matches every permission as well as its own code.
        return requestCode == 0 || requestCode == this.requestCode;
    }

    @Override
    public int getLabelRes() {
        return labelRes;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    @Override
    public RequestResult onActivityResult(final Activity activity, final int requestCode) {
        return RequestResult.FINISHED;
    }

    /**
     * Returns true when a screen or dialog was started and a result is still to come, false when
     * nothing is pending.
     */
    protected abstract boolean requestPermission(final Activity activity);
}
