package pl.rendator.rfcore.signal.activity;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChargingMonitorFactory implements Factory<ChargingMonitor> {
  private final Provider<Context> contextProvider;

  public ChargingMonitorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ChargingMonitorFactory create(Provider<Context> contextProvider) {
    return new ChargingMonitorFactory(contextProvider);
  }

  @Override
  public ChargingMonitor get() {
    return new ChargingMonitor(contextProvider.get());
  }
}
