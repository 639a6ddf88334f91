package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.provider.sensor.Api30CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.AsyncCellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.SyncCellInfoProvider;

/**
 * Defers the SDK-based choice of CellInfoProvider to SignalModule.selectSensor.
 */
public final class SensorProviderFactory implements c_2<CellInfoProvider> {
  private final a<BenchmarkConfig> configProvider;

  private final a<SyncCellInfoProvider> syncProvider;

  private final a<AsyncCellInfoProvider> asyncProvider;

  private final a<Api30CellInfoProvider> api30Provider;

  public SensorProviderFactory(a<BenchmarkConfig> configProvider, a<SyncCellInfoProvider> syncProvider, a<AsyncCellInfoProvider> asyncProvider, a<Api30CellInfoProvider> api30Provider){
    this.configProvider = configProvider;
    this.syncProvider = syncProvider;
    this.asyncProvider = asyncProvider;
    this.api30Provider = api30Provider;
  }

  public static SensorProviderFactory create(a<BenchmarkConfig> configProvider, a<SyncCellInfoProvider> syncProvider, a<AsyncCellInfoProvider> asyncProvider, a<Api30CellInfoProvider> api30Provider) {
    return new SensorProviderFactory(configProvider, syncProvider, asyncProvider, api30Provider);
  }

  /**
   * Providers are passed unresolved so only the selected implementation is instantiated.
   */
  public static CellInfoProvider createSensorProvider(BenchmarkConfig config, a<SyncCellInfoProvider> syncProvider, a<AsyncCellInfoProvider> asyncProvider, a<Api30CellInfoProvider> api30Provider) {
    // The result of selectSensor goes through e_2.e before being returned.
    return e_2.e(SignalModule.selectSensor(config, syncProvider, asyncProvider, api30Provider));
  }

  @Override
  public CellInfoProvider get() {
    // Only the config is resolved here; the three implementation providers stay lazy.
    return createSensorProvider(configProvider.get(), syncProvider, asyncProvider, api30Provider);
  }
}
