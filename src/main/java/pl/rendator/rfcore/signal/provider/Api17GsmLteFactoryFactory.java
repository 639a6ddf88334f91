/*
 * Dagger factory that builds an Api17GsmLteFactory by delegating to
 * SignalModule.createApi17GsmLteFactory. Each get() call resolves the merger and constructs a new
 * factory. The CellFactory provider is passed through without being resolved.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMerger;

public final class Api17GsmLteFactoryFactory implements Factory<Api17GsmLteFactory> {
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<CellSignalMerger> cellMergerProvider;

  public Api17GsmLteFactoryFactory(Provider<CellFactory> cellFactoryProvider, Provider<CellSignalMerger> cellMergerProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.cellMergerProvider = cellMergerProvider;
  }

  public static Api17GsmLteFactoryFactory create(Provider<CellFactory> cellFactoryProvider, Provider<CellSignalMerger> cellMergerProvider) {
    return new Api17GsmLteFactoryFactory(cellFactoryProvider, cellMergerProvider);
  }

  public static Api17GsmLteFactory createApi17GsmLteFactory(Provider<CellFactory> cellFactoryProvider, CellSignalMerger cellMerger) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi17GsmLteFactory(cellFactoryProvider, cellMerger));
  }

  @Override
  public Api17GsmLteFactory get() {
    // The CellFactory provider is passed on without get(). The CellFactory is itself chosen from
    // factories like this one, so resolving it while building would need the very result being
    // built.
    return createApi17GsmLteFactory(cellFactoryProvider, cellMergerProvider.get());
  }
}
