/*
 * Dagger factory that supplies the CellsProvider binding. get() resolves a RawCellsProvider, a
 * CellFactory and a LiveDataTransformer, and SignalModule.createMonitor wraps them in a
 * FilteredCellsProvider. Preconditions checks the result for null before it is returned.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.cells.provider.RawCellsProvider;

public final class MonitorFactory implements Factory<CellsProvider> {
  private final Provider<RawCellsProvider> rawCellsProviderProvider;

  /**
   * Resolved on every get(), so each new CellsProvider receives the strategy current at that call.
   */
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<LiveDataTransformer> transformerProvider;

  public MonitorFactory(Provider<RawCellsProvider> rawCellsProviderProvider, Provider<CellFactory> cellFactoryProvider, Provider<LiveDataTransformer> transformerProvider){
    this.rawCellsProviderProvider = rawCellsProviderProvider;
    this.cellFactoryProvider = cellFactoryProvider;
    this.transformerProvider = transformerProvider;
  }

  public static MonitorFactory create(Provider<RawCellsProvider> rawCellsProviderProvider, Provider<CellFactory> cellFactoryProvider, Provider<LiveDataTransformer> transformerProvider) {
    return new MonitorFactory(rawCellsProviderProvider, cellFactoryProvider, transformerProvider);
  }

  /**
   * The cellFactory passed here is whatever strategy CellFactoryFactory selected, so filtering
   * follows the device's SDK version.
   */
  public static CellsProvider createMonitorInstance(RawCellsProvider rawCellsProvider, CellFactory cellFactory, LiveDataTransformer transformer) {
    // createMonitor always builds a FilteredCellsProvider, so anything asking for CellsProvider
    // through this factory gets the filtered form and not the raw provider itself.
    return Preconditions.checkNotNullFromProvides(SignalModule.createMonitor(rawCellsProvider, cellFactory, transformer));
  }

  @Override
  public CellsProvider get() {
    // All three dependencies are resolved eagerly, before the filtered provider is constructed.
    return createMonitorInstance(rawCellsProviderProvider.get(), cellFactoryProvider.get(), transformerProvider.get());
  }
}
