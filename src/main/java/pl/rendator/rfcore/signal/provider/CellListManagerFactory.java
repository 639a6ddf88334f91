/*
 * Dagger factory for CellListManager, built by calling its constructor directly instead of going
 * through SignalModule. get() resolves all six dependencies in argument order: the signal store,
 * the CellFactory, the cells provider, the signal strength repository, the LiveData transformer
 * and the telephony signals. It then passes them straight to the constructor. No Preconditions
 * check is applied, because a constructor cannot return null.
 */
package pl.rendator.rfcore.signal.provider;

import app.livedata.LiveDataTransformer;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonySignals;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository;

public final class CellListManagerFactory implements Factory<CellListManager> {
  private final Provider<SignalStore> storeProvider;

  /**
   * Unlike the API-level factories, this class resolves the CellFactory eagerly, because
   * CellListManager takes an instance and not a provider.
   */
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<CellsProvider> cellsProviderProvider;

  private final Provider<SignalStrengthRepository> repositoryProvider;

  private final Provider<LiveDataTransformer> transformerProvider;

  private final Provider<TelephonySignals> telephonySignalsProvider;

  public CellListManagerFactory(Provider<SignalStore> storeProvider, Provider<CellFactory> cellFactoryProvider, Provider<CellsProvider> cellsProviderProvider, Provider<SignalStrengthRepository> repositoryProvider, Provider<LiveDataTransformer> transformerProvider, Provider<TelephonySignals> telephonySignalsProvider){
    this.storeProvider = storeProvider;
    this.cellFactoryProvider = cellFactoryProvider;
    this.cellsProviderProvider = cellsProviderProvider;
    this.repositoryProvider = repositoryProvider;
    this.transformerProvider = transformerProvider;
    this.telephonySignalsProvider = telephonySignalsProvider;
  }

  public static CellListManagerFactory create(Provider<SignalStore> storeProvider, Provider<CellFactory> cellFactoryProvider, Provider<CellsProvider> cellsProviderProvider, Provider<SignalStrengthRepository> repositoryProvider, Provider<LiveDataTransformer> transformerProvider, Provider<TelephonySignals> telephonySignalsProvider) {
    return new CellListManagerFactory(storeProvider, cellFactoryProvider, cellsProviderProvider, repositoryProvider, transformerProvider, telephonySignalsProvider);
  }

  public static CellListManager createCellListManager(SignalStore store, CellFactory cellFactory, CellsProvider cellsProvider, SignalStrengthRepository repository, LiveDataTransformer transformer, TelephonySignals telephonySignals) {
    // Arguments reach the constructor in exactly this order; keep it aligned with
    // CellListManager's signature when adding a dependency.
    return new CellListManager(store, cellFactory, cellsProvider, repository, transformer, telephonySignals);
  }

  @Override
  public CellListManager get() {
    // Every provider is asked again on each call, so each manager gets whatever instances those
    // providers hand out at that moment rather than values stored in this factory.
    return createCellListManager(storeProvider.get(), cellFactoryProvider.get(), cellsProviderProvider.get(), repositoryProvider.get(), transformerProvider.get(), telephonySignalsProvider.get());
  }
}
