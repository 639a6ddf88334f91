/*
 * Gives a view's bounds in window coordinates, taking the top-left corner from getLocationInWindow
 * and finding the bottom-right by adding the view's current width and height.
 */
package pl.rendator.rendator.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class WindowRects {
    public static Rect getBoundsInWindow(Context context, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        final int xLeft = location[0];
        final int yTop = location[1];
        final int xRight = xLeft + view.getWidth();
        final int yBottom = yTop + view.getHeight();

        return new Rect(xLeft, yTop, xRight, yBottom);
    }
}
