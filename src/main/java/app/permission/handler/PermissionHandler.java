/*
 * Base of a chain of permission handlers. A subclass either builds a PermissionRequest for a type
 * or returns null, and null hands the request to the next handler. handle() uses this instance's
 * own offset, while handleAt() keeps the caller's offset through the whole chain.
 */
package app.permission.handler;

import android.content.Context;
import app.permission.PermissionType;
import app.permission.PermissionRequest;
import javax.inject.Provider;

public abstract class PermissionHandler implements RequestHandler {
    private final RequestHandler fallback;
    protected final Context context;
    protected final Provider<RequestHandler> handlerProvider;
    private final int offset;

    public PermissionHandler(Provider<RequestHandler> handlerProvider, RequestHandler fallback, Context context, int offset){
        this.handlerProvider = handlerProvider;
        this.fallback = fallback;
        this.context = context;
        this.offset = offset;
    }

    // Tries this handler first, then hands the request down the fallback chain.
    private PermissionRequest resolveHandler(int offset, PermissionType permissionType) {
        PermissionRequest permission = this.createHandler(offset, permissionType);
        if(permission != null) return permission;
        // The caller's offset is passed on rather than the fallback's own, so the index always
        // comes from the handler that handle() was first called on; a chain where no handler takes
        // the request returns null.
        if(fallback != null) return fallback.handleAt(offset, permissionType);
        return null;
    }

    protected final int indexFor(int offset, PermissionType permissionType){
        return offset + permissionType.ordinal();
    }

    // Gives each API level its own block of indices, one per permission type.
    public static int scaleByTypeCount(int permissionApiVersion){
        // If PermissionType had 4 values, API 23 would start at 92, and indexFor would give 92 to
        // 95 for ordinals 0 to 3, so the blocks of different levels never overlap.
        return permissionApiVersion * PermissionType.values().length;
    }

    @Override
    public final PermissionRequest handle(PermissionType permissionType) {
        return handleAt(offset, permissionType);
    }

    @Override
    public final PermissionRequest handleAt(int offset, PermissionType permissionType) {
        return resolveHandler(offset, permissionType);
    }

    protected abstract PermissionRequest createHandler(int offset, PermissionType permissionType);
}
