/*
 * Builds the three kinds of overlay. The application window overlay shares the stored context and
 * PermissionManager, the activity overlay uses the given activity's window, and the group overlay
 * uses the given ViewGroup. Each call returns a new object.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.permission.PermissionManager;

public class OverlayFactory {
    private final Context context;
    private final PermissionManager settings;

    public OverlayFactory(Context context, PermissionManager settings) {
        this.context = context;
        this.settings = settings;
    }

    public Overlay createApplicationOverlay() {
        return new ApplicationOverlay(context, settings);
    }

    public Overlay createActivityOverlay(Activity activity) {
        return new ActivityOverlay(activity);
    }

    public Overlay createViewGroupOverlay(ViewGroup group) {
        return new ViewGroupOverlay(group);
    }
}
