package pl.rendator.rfcore.signal.activity;

import android.content.Context;

/**
 * Named in the DI graph only: the charging signal is published by BatterySignalGenerator and
 * PowerStateReceiver.
 */
public class ChargingMonitor {
    private final Context context;

    public ChargingMonitor(Context context) {
        this.context = context;
    }
}
