package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import o.a.b.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.cells.provider.RawCellsProvider;

/**
 * Supplies the CellsProvider as the filtered wrapper from SignalModule.createMonitor rather than
 * the raw provider.
 */
public final class MonitorFactory implements c_2<CellsProvider> {
  private final a<RawCellsProvider> rawCellsProviderProvider;

  private final a<CellFactory> cellFactoryProvider;

  private final a<LiveDataTransformer> transformerProvider;

  public MonitorFactory(a<RawCellsProvider> rawCellsProviderProvider, a<CellFactory> cellFactoryProvider, a<LiveDataTransformer> transformerProvider){
    this.rawCellsProviderProvider = rawCellsProviderProvider;
    this.cellFactoryProvider = cellFactoryProvider;
    this.transformerProvider = transformerProvider;
  }

  public static MonitorFactory create(a<RawCellsProvider> rawCellsProviderProvider, a<CellFactory> cellFactoryProvider, a<LiveDataTransformer> transformerProvider) {
    return new MonitorFactory(rawCellsProviderProvider, cellFactoryProvider, transformerProvider);
  }

  /**
   * The cellFactory passed here is whatever strategy StrategyHubFactory selected, so filtering
   * follows the device's SDK version.
   */
  public static CellsProvider createMonitorInstance(RawCellsProvider rawCellsProvider, CellFactory cellFactory, LiveDataTransformer transformer) {
    return e_2.e(SignalModule.createMonitor(rawCellsProvider, cellFactory, transformer));
  }

  @Override
  public CellsProvider get() {
    // All three dependencies are resolved on each call, in argument order.
    return createMonitorInstance(rawCellsProviderProvider.get(), cellFactoryProvider.get(), transformerProvider.get());
  }
}
