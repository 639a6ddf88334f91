/*
 * Contract for overlays that add and remove views and report whether they are active.
 */
package app.overlay;

import android.view.View;

import java.util.List;

public interface Overlay {
    boolean isActive();
    void removeView(View view);
    boolean addView(View view);
    List<View> getViews();
}
