/*
 * Supplies two requests for Android S targets: the exact alarm request, and a chained request for
 * RECOMMENDED. The chain fetches five members through handlerProvider using a code range derived
 * from the caller's index. The last of them is ALARM, which may resolve back to a request like the
 * one this class builds. BenchmarkConfig is kept only for the package name the alarm request
 * needs. Other types yield null.
 */
package rationale.versioned;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import app.BenchmarkConfig;
import app.permission.PermissionType;
import app.permission.handler.PermissionHandler;
import app.permission.handler.RequestHandler;
import app.permission.ExactAlarmPermission;
import app.permission.PermissionChain;
import app.permission.PermissionRequest;

import javax.inject.Provider;

@TargetApi(Build.VERSION_CODES.S)
public class Api31PermissionRationale extends PermissionHandler {

    /**
     * Only the ALARM case reads it, for packageName.
     */
    private final BenchmarkConfig settings;

    public Api31PermissionRationale(Provider<RequestHandler> base, RequestHandler fallback, Context c,
                                    BenchmarkConfig settings) {

        // Forwards the fallback handler and scaleByTypeCount(31) to the superclass.
        super(base, fallback, c, PermissionHandler.scaleByTypeCount(31));

        this.settings = settings;
    }

    @Override
    public PermissionRequest createHandler(int index, PermissionType type) {

        switch (type) {

            case ALARM:

                // The request code comes from indexFor for the ALARM type at the caller's index.
                return new ExactAlarmPermission(this.context, indexFor(index, PermissionType.ALARM), this.settings.packageName);

            case RECOMMENDED:

                // Combines the recommended permissions into one chained request
                int baseCode = PermissionChain.codeRange(indexFor(index, PermissionType.RECOMMENDED));

                // Same four members as the R handler in the same order, with ALARM appended last.
                return new PermissionChain(baseCode, new PermissionRequest[] {

                        this.handlerProvider.get().handleAt(baseCode, PermissionType.OBLIGATORY),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.BACKGROUND_LOCATION),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.AUTOSTART),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.BATTERY),
                        this.handlerProvider.get().handleAt(baseCode, PermissionType.ALARM),
                });

            // Any other type, such as BATTERY or OBLIGATORY, returns null.
            default:

                return null;
        }
    }
}
