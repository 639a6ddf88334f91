package pl.rendator.rendator.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class that tells listeners where a touch ended relative to registered Views.
 */
public class TouchOutsideDetector {
    /**
     * A registered View is kept here only while it is attached to a window; it is removed when
     * detached and put back with its listeners when attached again.
     */
    private static Map<View, List<OutsideTouchListener>> viewListeners = new HashMap<>();
    private static float downX;
    private static float downY;

    /**
     * Receives the view and the position of the touch relative to that view
     */
    public interface OutsideTouchListener {
        void onOutsideTouch(View view, OutsidePosition position);
    }

    /**
     * Registers a view by enabling it to listen to outside clicks
     * @param view A view that will listen to outside clicks
     */
    public static void register(final View view, OutsideTouchListener listener) {
        List<OutsideTouchListener> listeners = viewListeners.get(view);

        if (listeners == null) {
            listeners = new ArrayList<>();
            viewListeners.put(view, listeners);
            final List<OutsideTouchListener> viewList = listeners;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    viewListeners.put(v, viewList);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    viewListeners.remove(v);
                }
            });
        }

        listeners.add(listener);
    }

    /**
     * Expects the full gesture stream: the down position is recorded on ACTION_DOWN and compared
     * on ACTION_UP. Other actions, such as move or cancel, are ignored.
     */
    public static void handleTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Raw (screen) coordinates are stored, while the up check below compares them against
            // getX/getY, which are relative to the receiving view.
            downX = motionEvent.getRawX();
            downY = motionEvent.getRawY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Every registered view is evaluated for each up event, and its listeners are told the
            // position even when it is INSIDE.
            for (Map.Entry<View, List<OutsideTouchListener>> touchKeyValue : new ArrayList<>(viewListeners.entrySet()))
            {
                View view = touchKeyValue.getKey();
                List<OutsideTouchListener> listener = touchKeyValue.getValue();

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int viewLeft = view.getLeft();
                int viewRight = view.getRight();
                int viewTop = view.getTop();
                int viewBottom = view.getBottom();

                //Get corresponding coordinates in our desired view
                float relativeX = motionEvent.getRawX() + viewLeft - location[0];
                float relativeY = motionEvent.getRawY() + viewTop - location[1];

                //Only a touch that moved less than 2 pixels from the down position counts as a click
                if (Math.abs(downX - motionEvent.getX()) < 2 || Math.abs(downY - motionEvent.getY()) < 2)
                {
                    // Bounds are inclusive, so a touch exactly on an edge is reported as INSIDE.
                    OutsidePosition position = OutsidePosition.INSIDE;

                    if (relativeX < viewLeft) {
                        if (relativeY < viewTop) {
                            position = OutsidePosition.OUTSIDE_LEFT_TOP;
                        } else if (relativeY > viewBottom) {
                            position = OutsidePosition.OUTSIDE_LEFT_BOTTOM;
                        } else {
                            position = OutsidePosition.OUTSIDE_LEFT;
                        }
                    } else if (relativeX > viewRight) {
                        if (relativeY < viewTop) {
                            position = OutsidePosition.OUTSIDE_RIGHT_TOP;
                        } else if (relativeY > viewBottom) {
                            position = OutsidePosition.OUTSIDE_RIGHT_BOTTOM;
                        } else {
                            position = OutsidePosition.OUTSIDE_RIGHT;
                        }
                    } else if (relativeY < viewTop) {
                        position = OutsidePosition.OUTSIDE_TOP;
                    } else if (relativeY > viewBottom) {
                        position = OutsidePosition.OUTSIDE_BOTTOM;
                    }

                    for (OutsideTouchListener tmpListener : listener) {
                        tmpListener.onOutsideTouch(view, position);
                    }
                }
            }
        }
    }

    public enum OutsidePosition {
        INSIDE,
        OUTSIDE_LEFT,
        OUTSIDE_LEFT_TOP,
        OUTSIDE_TOP,
        OUTSIDE_RIGHT_TOP,
        OUTSIDE_RIGHT,
        OUTSIDE_RIGHT_BOTTOM,
        OUTSIDE_BOTTOM,
        OUTSIDE_LEFT_BOTTOM
    }
}
