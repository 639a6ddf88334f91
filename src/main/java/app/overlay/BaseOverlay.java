/*
 * Keeps the list of views an overlay shows, together with a container that is created lazily. The
 * first addView asks the subclass for a container, and removing the last view hands the container
 * back and drops it. Subclasses decide where the container lives. Equality and hash code depend
 * only on the current container.
 */
package app.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.parse.Bootstrap;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOverlay implements Overlay {
    private final List<View> views = new ArrayList<>();
    private ViewGroup container;

    @Override
    public List<View> getViews() {
        // Returns the internal list itself, so changing it bypasses the container bookkeeping in
        // addView and removeView.
        return views;
    }

    @Override
    public void removeView(View view) {
        if (container == null) return;

        container.removeView(view);
        views.remove(view);

        if (views.size() == 0) {
            removeContainer(container);
            container = null;
        }
    }

    @Override
    public boolean addView(View view) {
        // A view that is already added is refused, so each view appears at most once.
        if (views.contains(view)) {
            return false;
        }

        if (views.size() == 0) {
            container = createContainer();
        }

        // -1 is MATCH_PARENT for both sides, so every view fills the container and is centered in
        // it.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(-1, -1);

        params.gravity = Gravity.CENTER;

        container.addView(view, params);
        views.add(view);

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseOverlay that = (BaseOverlay) o;
        return Bootstrap.equal(container, that.container);
    }

    @Override
    public int hashCode() {
        return Bootstrap.hashOf(container);
    }

    protected abstract ViewGroup createContainer();

    protected abstract void removeContainer(ViewGroup container);
}
