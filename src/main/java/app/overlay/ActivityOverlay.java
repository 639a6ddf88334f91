/*
 * Overlay that puts its views into a FrameLayout attached to an activity window's decor view.
 * BaseOverlay calls createContainer when the first view is added and removeContainer when the last
 * one leaves. Both methods are synchronized on this object.
 */
package app.overlay;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.parse.Bootstrap;

public class ActivityOverlay extends BaseOverlay {
    private final Activity activity;

    ActivityOverlay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isActive() {
        // True whenever an activity was supplied; the window itself is not checked.
        return activity != null;
    }

    @Override
    protected synchronized ViewGroup createContainer() {
        ViewGroup decorRoot = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout frameContainer = new FrameLayout(activity);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The container gets a height of one pixel and a wrap-content width inside the decor view.
        params.height = 1;
        params.alpha = 1.0f;

        decorRoot.addView(frameContainer, params);

        return frameContainer;
    }

    @Override
    protected synchronized void removeContainer(ViewGroup container) {
        ViewGroup decorRoot = (ViewGroup) activity.getWindow().getDecorView();
        decorRoot.removeView(container);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Needs an exact class match, then the base comparison of containers, then the same
        // activity, so two overlays are equal only when all three hold.
        if (o == null || ActivityOverlay.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ActivityOverlay that = (ActivityOverlay) o;
        return Bootstrap.equal(activity, that.activity);
    }

    @Override
    public int hashCode() {
        return Bootstrap.hashOf(super.hashCode(), activity);
    }
}
