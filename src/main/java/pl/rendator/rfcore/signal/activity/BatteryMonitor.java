package pl.rendator.rfcore.signal.activity;

import android.content.Context;

import app.livedata.LiveDataTransformer;

/**
 * Named in the DI graph only: the battery percentage signal is published by
 * BatterySignalGenerator, so this holds its dependencies and nothing reads more from it.
 */
public class BatteryMonitor {
    private final Context context;
    private final LiveDataTransformer transformer;

    public BatteryMonitor(Context context, LiveDataTransformer transformer) {
        this.context = context;
        this.transformer = transformer;
    }
}
