/*
 * Image button whose state steps through the TrackingState constants in declaration order on each
 * click. It draws a GPS drawable for the state and calls the listener method that matches it.
 * Every change, from a click or a caller, passes through setState, which ignores null and
 * unchanged values. While the button is disabled, one disabled drawable replaces the per-state
 * ones.
 */
package pl.rendator.rendator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import pl.rendator.rendator.R;

/**
 * Image button cycling through OFF -> LOCALIZED -> TRACKING on each click.
 */
public class TrackingButton extends ImageButton {

    public static interface TrackingListener {
        public void onOff();
        public void onTracking();
        public void onLocalized();
    }

    public static enum TrackingState {
        OFF, LOCALIZED, TRACKING
    }

    private TrackingState state;
    private TrackingListener trackingListener;

    public TrackingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next state comes from the ordinal, wrapped with modulo. For example,
                // TRACKING is ordinal 2 and (2 + 1) % 3 = 0, so the next click gives OFF.
                // Reordering the enum changes the cycle.
                int nextNum = state.ordinal();
                nextNum = (nextNum + 1) % TrackingState.values().length;

                setState(TrackingState.values()[nextNum]);
            }
        });
        // This is set before any listener can be attached, so no onOff callback is made for the
        // starting state.
        setState(TrackingState.OFF);
    }

    private void applyBackground() {
        // Disabled takes priority over state. The state's own drawable comes back only when
        // setEnabled(true) redraws.
        if (!isEnabled()) {
            setBackgroundResource(R.drawable.ic_switch_gps_unable);
            return;
        }

        switch (state) {
            case OFF: setBackgroundResource(R.drawable.ic_switch_gps); break;
            case LOCALIZED: setBackgroundResource(R.drawable.ic_switch_gps_tracking_localize); break;
            case TRACKING: setBackgroundResource(R.drawable.ic_switch_gps_tracking_on); break;
        }
    }

    private void notifyListener() {
        if (trackingListener == null)
            return;

        switch (state) {
            case OFF: trackingListener.onOff(); break;
            case LOCALIZED: trackingListener.onLocalized(); break;
            case TRACKING: trackingListener.onTracking(); break;
        }
    }

    public TrackingState getState() {
        return state;
    }

    public TrackingListener getTrackingListener() {
        return trackingListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == isEnabled())
            return;

        super.setEnabled(enabled);
        applyBackground();
    }

    public void setState(TrackingState state) {
        // Null and repeated values are ignored, so no duplicate callback is sent.
        if (state == null || state == this.state)
            return;

        // The state is stored first, because applyBackground and notifyListener both read the
        // field rather than taking a parameter.
        this.state = state;
        applyBackground();
        notifyListener();
    }

    public void setTrackingListener(TrackingListener trackingListener) {
        this.trackingListener = trackingListener;
    }

}
