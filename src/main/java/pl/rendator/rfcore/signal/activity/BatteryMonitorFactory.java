package pl.rendator.rfcore.signal.activity;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;

public final class BatteryMonitorFactory implements Factory<BatteryMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<LiveDataTransformer> transformerProvider;

  public BatteryMonitorFactory(Provider<Context> contextProvider, Provider<LiveDataTransformer> transformerProvider) {
    this.contextProvider = contextProvider;
    this.transformerProvider = transformerProvider;
  }

  public static BatteryMonitorFactory create(Provider<Context> contextProvider, Provider<LiveDataTransformer> transformerProvider) {
    return new BatteryMonitorFactory(contextProvider, transformerProvider);
  }

  @Override
  public BatteryMonitor get() {
    return new BatteryMonitor(contextProvider.get(), transformerProvider.get());
  }
}
