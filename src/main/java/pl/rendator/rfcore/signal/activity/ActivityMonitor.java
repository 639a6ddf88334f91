package pl.rendator.rfcore.signal.activity;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Named in the DI graph and handed to SignalHandler at start-up; the battery and charging signals
 * it groups are registered in the store by BatterySignalGenerator.
 */
public class ActivityMonitor {
    private final BenchmarkConfig config;
    private final SignalStore store;
    private final BatteryMonitor battery;
    private final ChargingMonitor charging;

    public ActivityMonitor(BenchmarkConfig config, SignalStore store, BatteryMonitor battery, ChargingMonitor charging) {
        this.config = config;
        this.store = store;
        this.battery = battery;
        this.charging = charging;
    }
}
