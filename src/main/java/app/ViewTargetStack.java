/*
 * Keeps an ordered list of overlays, with the last-pushed entry on top, and tracks the topmost
 * active one as current. When push or pop changes which overlay is current, every view of the
 * previous current overlay is moved to the new one. If no overlay is active, the views are only
 * removed. dispatchTouch adds a view to the current overlay and forwardView removes one from it.
 * The constructor pushes the application overlay first, so it sits at the bottom.
 */
package app;

import android.view.View;

import app.overlay.Overlay;
import app.overlay.OverlayFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a stack of overlays and hands views over to the topmost active one.
 */
public class ViewTargetStack {

    /**
     * The cached topmost active overlay, or null. It is refreshed by push and pop, and by
     * dispatchTouch only when it is null.
     */
    private Overlay current;
    private final List<Overlay> entries = new ArrayList<>();

    public ViewTargetStack(OverlayFactory source) {
        this.push(source.createApplicationOverlay());
    }

    private void updateCurrent() {
        Overlay previous = this.current;
        Overlay active = this.findActive();
        this.current = active;
        if (previous == active) return;
        this.notifyTransition(previous, active);
    }

    private Overlay findActive() {
        // Scans from the top down. For example, with entries [A, B, C] where C is inactive and B
        // is active, the result is B.
        for (int size = this.entries.size(); size > 0; --size) {
            if (this.entries.get(size - 1).isActive()) {
                return this.entries.get(size - 1);
            }
        }
        return null;
    }

    private void notifyTransition(Overlay range, Overlay result) {
        if (range == null) return;
        Iterator iterator = range.getViews().iterator();
        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            range.removeView(view);
            if (result != null) {
                result.addView(view);
            }
        }
    }

    private void removeEntry(Overlay item) {
        while (this.entries.remove(item));
    }

    public boolean hasActive() {
        if (this.entries.size() == 0) return false;
        Iterator iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            if (((Overlay) iterator.next()).isActive()) {
                return true;
            }
        }
        return false;
    }

    public void forwardView(View v) {
        Overlay overlay = this.current;
        if (overlay == null) return;
        overlay.removeView(v);
    }

    public void push(Overlay item) {
        Overlay overlay = this.current;
        // Pushing the overlay that is already current returns early and leaves its place in the
        // list unchanged.
        boolean matchesCurrent = (item == overlay);
        if (matchesCurrent) {
            return;
        }
        // Any earlier copy is removed before appending, so a re-pushed overlay moves to the top
        // instead of appearing twice.
        this.removeEntry(item);
        this.entries.add(item);
        Overlay active = this.findActive();
        this.current = active;
        this.notifyTransition(overlay, active);
    }

    /**
     * Returns false when no overlay is active. Otherwise it returns the current overlay's addView
     * result.
     */
    public boolean dispatchTouch(View v) {
        if (this.current == null) {
            this.current = this.findActive();
        }
        Overlay overlay = this.current;
        if (overlay == null) {
            return false;
        }
        return overlay.addView(v);
    }

    public void pop(Overlay item) {
        // Popping an overlay that is not in the list changes nothing. updateCurrent then moves
        // views only if the current overlay actually differs.
        this.removeEntry(item);
        this.updateCurrent();
    }

}
