/*
 * Adds only the chained RECOMMENDED request for Android R targets. Every other type returns null.
 * The chain has four members, OBLIGATORY, BACKGROUND_LOCATION, AUTOSTART and BATTERY in that
 * order. Each is fetched through handlerProvider with a code range derived from the caller's
 * index, so this class builds none of the member requests itself.
 */
package rationale.versioned;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.PermissionChain;
import app.permission.PermissionRequest;

import javax.inject.Provider;

@TargetApi(Build.VERSION_CODES.R)
public class Api30PermissionRationale extends PermissionHandler {

    public Api30PermissionRationale(Provider<RequestHandler> base,
                                    RequestHandler fallback, Context c) {

        // Forwards the fallback handler and scaleByTypeCount(30) to the superclass.
        super(base, fallback, c, PermissionHandler.scaleByTypeCount(30));
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        if (type == PermissionType.RECOMMENDED) {

            // Combines the recommended permissions into one chained request
            int baseCode = PermissionChain.codeRange(indexFor(index, PermissionType.RECOMMENDED));

            // Compared with the P handler, BACKGROUND_LOCATION is inserted as the second member,
            // right after OBLIGATORY.
            return new PermissionChain(baseCode, new PermissionRequest[] {

                    this.handlerProvider.get().handleAt(baseCode, PermissionType.OBLIGATORY),
                    this.handlerProvider.get().handleAt(baseCode, PermissionType.BACKGROUND_LOCATION),
                    this.handlerProvider.get().handleAt(baseCode, PermissionType.AUTOSTART),
                    this.handlerProvider.get().handleAt(baseCode, PermissionType.BATTERY),
            });
        }


        // Reached for every type except RECOMMENDED.
        return null;
    }
}
