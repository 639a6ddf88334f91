/*
 * Dagger factory for the CellInfoProvider binding, choosing among the sync, async and Api30
 * implementations by SDK level. get() resolves the BenchmarkConfig and forwards the three
 * candidate providers unresolved to SignalModule.selectSensor, which calls get() on exactly one of
 * them.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.provider.sensor.Api30CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.AsyncCellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.SyncCellInfoProvider;

public final class SensorProviderFactory implements Factory<CellInfoProvider> {
  private final Provider<BenchmarkConfig> configProvider;

  private final Provider<SyncCellInfoProvider> syncProvider;

  private final Provider<AsyncCellInfoProvider> asyncProvider;

  private final Provider<Api30CellInfoProvider> api30Provider;

  public SensorProviderFactory(Provider<BenchmarkConfig> configProvider, Provider<SyncCellInfoProvider> syncProvider, Provider<AsyncCellInfoProvider> asyncProvider, Provider<Api30CellInfoProvider> api30Provider){
    this.configProvider = configProvider;
    this.syncProvider = syncProvider;
    this.asyncProvider = asyncProvider;
    this.api30Provider = api30Provider;
  }

  public static SensorProviderFactory create(Provider<BenchmarkConfig> configProvider, Provider<SyncCellInfoProvider> syncProvider, Provider<AsyncCellInfoProvider> asyncProvider, Provider<Api30CellInfoProvider> api30Provider) {
    return new SensorProviderFactory(configProvider, syncProvider, asyncProvider, api30Provider);
  }

  /**
   * Examples traced through selectSensor: sdkVersion 30 or above yields the Api30 provider, and 29
   * yields the async one. 28 or anything lower, including zero or negative values, yields the sync
   * one.
   */
  public static CellInfoProvider createSensorProvider(BenchmarkConfig config, Provider<SyncCellInfoProvider> syncProvider, Provider<AsyncCellInfoProvider> asyncProvider, Provider<Api30CellInfoProvider> api30Provider) {
    // The result of selectSensor goes through Preconditions.checkNotNullFromProvides before being returned.
    return Preconditions.checkNotNullFromProvides(SignalModule.selectSensor(config, syncProvider, asyncProvider, api30Provider));
  }

  @Override
  public CellInfoProvider get() {
    // The config is the only dependency resolved up front. The three implementation providers stay
    // lazy, so the unchosen ones are never built.
    return createSensorProvider(configProvider.get(), syncProvider, asyncProvider, api30Provider);
  }
}
