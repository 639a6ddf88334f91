package pl.rendator.rfcore.signal.activity;

import app.BenchmarkConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;

public final class ActivityMonitorFactory implements Factory<ActivityMonitor> {
  private final Provider<BenchmarkConfig> configProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<BatteryMonitor> batteryProvider;

  private final Provider<ChargingMonitor> chargingProvider;

  public ActivityMonitorFactory(Provider<BenchmarkConfig> configProvider, Provider<SignalStore> storeProvider,
      Provider<BatteryMonitor> batteryProvider, Provider<ChargingMonitor> chargingProvider) {
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.batteryProvider = batteryProvider;
    this.chargingProvider = chargingProvider;
  }

  public static ActivityMonitorFactory create(Provider<BenchmarkConfig> configProvider, Provider<SignalStore> storeProvider,
      Provider<BatteryMonitor> batteryProvider, Provider<ChargingMonitor> chargingProvider) {
    return new ActivityMonitorFactory(configProvider, storeProvider, batteryProvider, chargingProvider);
  }

  @Override
  public ActivityMonitor get() {
    return new ActivityMonitor(configProvider.get(), storeProvider.get(), batteryProvider.get(), chargingProvider.get());
  }
}
