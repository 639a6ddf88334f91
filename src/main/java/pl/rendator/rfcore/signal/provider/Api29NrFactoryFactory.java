/*
 * Dagger factory for Api29NrFactory, built from the Api28Factory level plus the CellFactory
 * provider through SignalModule.createApi29NrFactory. Like the GSM/LTE and WCDMA levels, it takes
 * that provider itself rather than a resolved CellFactory.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public final class Api29NrFactoryFactory implements Factory<Api29NrFactory> {
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<Api28Factory> api28FactoryProvider;

  public Api29NrFactoryFactory(Provider<CellFactory> cellFactoryProvider, Provider<Api28Factory> api28FactoryProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.api28FactoryProvider = api28FactoryProvider;
  }

  public static Api29NrFactoryFactory create(Provider<CellFactory> cellFactoryProvider, Provider<Api28Factory> api28FactoryProvider) {
    return new Api29NrFactoryFactory(cellFactoryProvider, api28FactoryProvider);
  }

  public static Api29NrFactory createApi29NrFactory(Provider<CellFactory> cellFactoryProvider, Api28Factory api28Factory) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi29NrFactory(cellFactoryProvider, api28Factory));
  }

  @Override
  public Api29NrFactory get() {
    // cellFactoryProvider is forwarded without get(), because the CellFactory it yields is
    // selected from factories such as this one. Only the Api28 chain is built at this point.
    return createApi29NrFactory(cellFactoryProvider, api28FactoryProvider.get());
  }
}
