/*
 * Image button that holds one RankingTestType and moves to the next one on each click. Clicks and
 * outside callers both go through setState, which ignores null and unchanged values. For a new
 * state, setState stores it, redraws the background and then calls the matching listener method.
 * The listener is optional and can be replaced at any time.
 */
package pl.rendator.rendator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import app.ranking.RankingTestType;

import pl.rendator.rendator.R;

/**
 * Image button that cycles through the RankingTestType states on each click and reports every change to
 * an optional listener.
 */
public class LayerButton extends ImageButton {

    /**
     * One callback per state. setState calls exactly the one that matches the new state, after the
     * background has been redrawn.
     */
    public static interface LayerListener {
        public void onOff();
        public void onSignal();
        public void onUpload();
        public void onDownload();
        public void onPing();
    }

    /**
     * Null until the constructor sets OFF, so it is non-null once construction returns.
     */
    private RankingTestType state;
    private LayerListener layerListener;

    public LayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through setState, so the listener sees click-driven changes the same
                // way as changes made by callers.
                setState(nextState(state));
            }
        });

        // This runs after the click handler is installed but before any listener can be set, so no
        // onOff is reported for the initial state.
        setState(RankingTestType.OFF);
    }

    /**
     * OFF and SIGNAL share one drawable. The enabled flag is not read here, so a disabled button
     * looks the same as an enabled one in the same state.
     */
    private void applyBackground(RankingTestType state) {
        switch (state) {
            case OFF: setBackgroundResource(R.drawable.ic_switch_download); break;
            case DOWNLOAD: setBackgroundResource(R.drawable.ic_switch_download_on); break;
            case UPLOAD: setBackgroundResource(R.drawable.ic_switch_upload_on); break;
            case SIGNAL: setBackgroundResource(R.drawable.ic_switch_download); break;
            case PING: setBackgroundResource(R.drawable.ic_switch_ping_on); break;
        }
    }

    // cycles OFF -> DOWNLOAD -> UPLOAD -> PING -> OFF
    private RankingTestType nextState(RankingTestType state) {
        switch (state) {
            case OFF: return RankingTestType.DOWNLOAD;
            case DOWNLOAD: return RankingTestType.UPLOAD;
            case UPLOAD: return RankingTestType.PING;
            // Clicking never reaches SIGNAL; it can only come from setState. From SIGNAL, the next
            // click moves to DOWNLOAD.
            case SIGNAL: return RankingTestType.DOWNLOAD;
            case PING: return RankingTestType.OFF;
        }
        // Java requires a return after a switch over an enum, even when every constant is handled.
        return RankingTestType.OFF;
    }

    private void notifyListener(RankingTestType state) {
        if (layerListener == null)
            return;
        switch (state) {
            case OFF: layerListener.onOff(); break;
            case DOWNLOAD: layerListener.onDownload(); break;
            case UPLOAD: layerListener.onUpload(); break;
            case SIGNAL: layerListener.onSignal(); break;
            case PING: layerListener.onPing(); break;
        }
    }

    public LayerListener getLayerListener() {
        return layerListener;
    }

    public RankingTestType getState() {
        return state;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unchanged values return early, so the background is not redrawn for nothing.
        if (enabled == isEnabled())
            return;

        super.setEnabled(enabled);
        applyBackground(state);
    }

    public void setLayerListener(LayerListener layerListener) {
        this.layerListener = layerListener;
    }

    public void setState(RankingTestType state) {
        // A repeated state is ignored, so setting the current state again sends no second
        // callback.
        if (state == null || state == this.state)
            return;

        // The state is stored before the callback, so getState inside the listener already returns
        // the new value.
        this.state = state;
        applyBackground(state);
        notifyListener(state);
    }

}
