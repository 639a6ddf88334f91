package pl.rendator.rfcore.signal.provider;

import o.a.b.livedata.LiveDataTransformer;

import f.a.c_2;

import h.a.a;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.TelephonySignals;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository;

/**
 * Builds a new CellListManager on every get(); nothing here caches the session, so each caller
 * receives its own instance wired from the six providers.
 */
public final class SignalSessionFactory implements c_2<CellListManager> {
  private final a<SignalStore> storeProvider;

  private final a<CellFactory> cellFactoryProvider;

  private final a<CellsProvider> cellsProviderProvider;

  private final a<SignalStrengthRepository> repositoryProvider;

  private final a<LiveDataTransformer> transformerProvider;

  private final a<TelephonySignals> telephonySignalsProvider;

  /**
   * Holds providers rather than instances, so no dependency is resolved until get() runs.
   */
  public SignalSessionFactory(a<SignalStore> storeProvider, a<CellFactory> cellFactoryProvider, a<CellsProvider> cellsProviderProvider, a<SignalStrengthRepository> repositoryProvider, a<LiveDataTransformer> transformerProvider, a<TelephonySignals> telephonySignalsProvider){
    this.storeProvider = storeProvider;
    this.cellFactoryProvider = cellFactoryProvider;
    this.cellsProviderProvider = cellsProviderProvider;
    this.repositoryProvider = repositoryProvider;
    this.transformerProvider = transformerProvider;
    this.telephonySignalsProvider = telephonySignalsProvider;
  }

  public static SignalSessionFactory create(a<SignalStore> storeProvider, a<CellFactory> cellFactoryProvider, a<CellsProvider> cellsProviderProvider, a<SignalStrengthRepository> repositoryProvider, a<LiveDataTransformer> transformerProvider, a<TelephonySignals> telephonySignalsProvider) {
    return new SignalSessionFactory(storeProvider, cellFactoryProvider, cellsProviderProvider, repositoryProvider, transformerProvider, telephonySignalsProvider);
  }

  /**
   * Static so callers holding ready instances can build a session without wrapping them in
   * providers first.
   */
  public static CellListManager createSession(SignalStore store, CellFactory cellFactory, CellsProvider cellsProvider, SignalStrengthRepository repository, LiveDataTransformer transformer, TelephonySignals telephonySignals) {
    return new CellListManager(store, cellFactory, cellsProvider, repository, transformer, telephonySignals);
  }

  @Override
  public CellListManager get() {
    // Each provider is resolved on this call, in argument order; a provider that fails stops
    // construction before CellListManager exists.
    return createSession(storeProvider.get(), cellFactoryProvider.get(), cellsProviderProvider.get(), repositoryProvider.get(), transformerProvider.get(), telephonySignalsProvider.get());
  }
}
