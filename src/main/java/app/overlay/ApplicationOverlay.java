/*
 * Overlay shown in its own window, added through the application's WindowManager. It counts as
 * active only while the PermissionManager reports the ALERT permission as granted. createContainer
 * adds a FrameLayout as a new window and removeContainer takes that window away again. BaseOverlay
 * makes these calls on the first add and the last remove.
 */
package app.overlay;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.permission.PermissionManager;
import app.permission.PermissionType;

public class ApplicationOverlay extends BaseOverlay {
    private final Context context;
    private final PermissionManager settings;

    ApplicationOverlay(Context context, PermissionManager settings) {
        this.context = context;
        this.settings = settings;
    }

    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);

    }

    @Override
    public boolean isActive() {
        return settings.isGranted(PermissionType.ALERT);
    }

    @Override
    protected ViewGroup createContainer() {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();

        param.gravity = Gravity.CENTER;
        // Android O (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlay windows,
        // so older versions fall back to TYPE_SYSTEM_ALERT.
        param.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        param.height = 1;
        param.alpha = 1.0f;
        // This assignment replaces the centered gravity set above, so the window sits at the
        // bottom right.
        param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        param.packageName = context.getPackageName();
        param.buttonBrightness = 1.0f;
        param.windowAnimations = android.R.style.Animation_Dialog;
        // Not focusable, so key input stays with whatever is underneath. The window also keeps the
        // screen on, shows over the lock screen and turns the screen on when it appears.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        ViewGroup container = new FrameLayout(context);
        wm.addView(container, param);

        return container;
    }

    @Override
    protected void removeContainer(ViewGroup container) {
        WindowManager wm = getWindowManager(context);
        wm.removeView(container);
    }
}
