/*
 * Overlay that places views straight into a ViewGroup supplied by the caller instead of creating a
 * container. That group serves as the container but is owned elsewhere, so removing the last view
 * leaves the group where it is.
 */
package app.overlay;

import android.view.ViewGroup;

import app.parse.Bootstrap;

public class ViewGroupOverlay extends BaseOverlay {
    private final ViewGroup group;

    ViewGroupOverlay(ViewGroup group) {
        this.group = group;
    }

    @Override
    public boolean isActive() {
        // True whenever a group was supplied.
        return group != null;
    }

    @Override
    protected ViewGroup createContainer() {
        return group;
    }

    @Override
    protected void removeContainer(ViewGroup container) {
        // Skip if we don't own this view group
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ViewGroupOverlay.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ViewGroupOverlay that = (ViewGroupOverlay) o;
        return Bootstrap.equal(group, that.group);
    }

    @Override
    public int hashCode() {
        return Bootstrap.hashOf(super.hashCode(), group);
    }
}
