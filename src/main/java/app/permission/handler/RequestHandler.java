/*
 * Contract for the handler chain: handle() uses the handler's own offset, while handleAt() takes
 * one supplied by the caller.
 */
package app.permission.handler;

import app.permission.PermissionType;
import app.permission.PermissionRequest;

public interface RequestHandler {
    PermissionRequest handle(PermissionType permissionType);
    PermissionRequest handleAt(int offset, PermissionType permissionType);
}
