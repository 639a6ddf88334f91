/*
 * A ViewPager that turns confirmed single taps into item clicks carrying the current page index.
 * Every touch is fed to a GestureDetector through an OnTouchListener, and swipes still reach the
 * pager. Only onSingleTapConfirmed reaches the listener set with setOnItemClickListener.
 */
package pl.rendator.rendator.help_overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ClickableViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHandling();
    }

    private OnItemClickListener itemClickListener;

    private void initTouchHandling() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapListener());

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so ViewPager's own swipe and scroll
                // handling still receives every touch after the detector has seen it.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // With no listener set, a tap is still recognised but does nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getCurrentItem());
            }

            return true;
        }

    }
}
