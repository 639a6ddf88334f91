/*
 * Combines several PermissionRequest objects into one, working through them in array order and
 * stopping only at items not yet granted. The current field holds the item being worked on.
 * Results from request and onActivityResult go through advance, which keeps that item while it
 * reports REQUESTED or HANDLING. Otherwise advance moves on to the next ungranted item after it.
 * The chain is granted when no item is pending, and its label, rationale and request-code matching
 * all come from the current item.
 */
package app.permission;

import android.app.Activity;

public class PermissionChain implements PermissionRequest {
    private final int labelRes;
    private final PermissionRequest[] requests;
    /**
     * Null until the first lookup, and null again once advance finds nothing left after the last
     * pending item.
     */
    private PermissionRequest current;

    public PermissionChain(final int labelRes, final PermissionRequest[] requests) {
        this.labelRes = labelRes;
        this.requests = requests;
    }

    private PermissionRequest findPending() {
        return findNext(null);
    }

    /**
     * The number of PermissionType constants times index; for example, if that enum had 5
     * constants, index 2 would give 10.
     */
    public static int codeRange(final int index) {
        return PermissionType.values().length * index;
    }

    private RequestResult advance(final RequestResult result) {
        // These results mean the item is still in progress, so current stays put and the result is
        // passed up unchanged.
        if (RequestResult.REQUESTED == result || RequestResult.HANDLING == result) {
            return result;
        }

        // The search starts after current, so an item that finished without being granted is not
        // picked again. For example, with [A, B, C], when A finishes, B is granted and C is not,
        // current becomes C and HANDLING is returned.
        current = findNext(current);
        return current == null ? RequestResult.FINISHED : RequestResult.HANDLING;
    }

    private synchronized PermissionRequest findNext(final PermissionRequest before) {
        // With null every item is examined; otherwise items up to and including before, compared
        // by identity, are skipped.
        boolean isAfter = before == null;
        for (final PermissionRequest request : requests) {
            // Null entries in the array are ignored.
            if (request == null) {
                continue;
            }

            if (!isAfter) {
                if (before == request) {
                    isAfter = true;
                }
                continue;
            }

            if (!request.isGranted()) {
                return request;
            }
        }

        return null;
    }

    private synchronized PermissionRequest getCurrent() {
        if (current == null) {
            current = findPending();
        }
        return current;
    }

    @Override
    public RequestResult request(final Activity activity) {
        // getCurrent stores the pending item in current as a side effect, which the next line
        // relies on.
        if (getCurrent() == null) {
            return RequestResult.FINISHED;
        }

        return advance(current.request(activity));
    }

    @Override
    public int getLabelRes() {
        final PermissionRequest r = getCurrent();
        if (r == null) {
            return 0;
        }
        return r.getLabelRes();
    }

    @Override
    public final boolean matchesRequestCode(final int code) {
        // Reads current without a lookup, so before the first request, or after the chain has
        // finished, no code matches.
        return current == null ? false : current.matchesRequestCode(code);
    }

    @Override
    public boolean isGranted() {
        // Scans the whole array from the start each time, regardless of current.
        return findPending() == null;
    }

    @Override
    public final RequestResult onActivityResult(final Activity activity, final int requestCode) {
        if (!matchesRequestCode(requestCode)) {
            return RequestResult.FINISHED;
        }

        // matchesRequestCode returned true only because current is non-null.
        return advance(current.onActivityResult(activity, requestCode));
    }

    @Override
    public boolean shouldShowRationale(final Activity activity) {
        final PermissionRequest r = getCurrent();
        if (r == null) {
            return false;
        }
        return r.shouldShowRationale(activity);
    }
}
