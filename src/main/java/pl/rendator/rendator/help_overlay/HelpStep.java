/*
 * Holds what is known about one help callout before layout: the target view, title, counter text,
 * anchor and priority. HelpOverlayController turns each step into a HelpOverlayItem, measuring the
 * target view's window bounds at show time and passing priority on as the item's offset.
 */
package pl.rendator.rendator.help_overlay;

import android.view.View;

public class HelpStep {
    private View targetView;
    private String title;
    private String counter;
    private HelpOverlayItem.Anchor anchor;
    /**
     * The four-argument constructor leaves this at 1, which puts a TOP_LEFT title 50 + 127 = 177
     * px above its target.
     */
    private int priority = 1;

    public HelpStep(View targetView, String title, String counter, HelpOverlayItem.Anchor anchor, int priority) {
        this.targetView = targetView;
        this.title = title;
        this.counter = counter;
        this.anchor = anchor;
        this.priority = priority;
    }

    public HelpStep(View targetView, String title, String counter, HelpOverlayItem.Anchor anchor) {
        this.targetView = targetView;
        this.title = title;
        this.counter = counter;
        this.anchor = anchor;
    }

    public int getPriority() {
        return priority;
    }

    public HelpOverlayItem.Anchor getAnchor() {
        return anchor;
    }

    public String getCounter() {
        return counter;
    }

    public String getTitle() {
        return title;
    }

    public View getTargetView() {
        return targetView;
    }
}
