/*
 * Request body for the "getId" call: a fixed version 1, the current time, the installation's
 * object ID when an installation is known, and a "dontCreate" flag that is the inverse of
 * createIfNeeded.
 */
package app.identity;

import java.util.Date;

import app.model.AppInstallation;
import app.model.ValueMap;

public class IdRequestParams extends ValueMap {
    public IdRequestParams(AppInstallation user, boolean createIfNeeded) {
        putValue("version", 1);
        putValue("date", new Date());
        if (user != null) {
            putValue("installationId", user.getObjectId());
        }
        putValue("dontCreate", !createIfNeeded);
    }
}
