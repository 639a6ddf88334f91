/*
 * Dagger factory for Api18WcdmaFactory. get() resolves an Api17GsmLteFactory and an Accessor and
 * hands them to SignalModule.createApi18WcdmaFactory, together with the still-unresolved
 * CellFactory provider. Each call here therefore also triggers a build of the lower GSM/LTE level
 * through gsmLteFactoryProvider.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public final class Api18WcdmaFactoryFactory implements Factory<Api18WcdmaFactory> {
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<Api17GsmLteFactory> gsmLteFactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public Api18WcdmaFactoryFactory(Provider<CellFactory> cellFactoryProvider, Provider<Api17GsmLteFactory> gsmLteFactoryProvider, Provider<Accessor> accessorProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.gsmLteFactoryProvider = gsmLteFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static Api18WcdmaFactoryFactory create(Provider<CellFactory> cellFactoryProvider, Provider<Api17GsmLteFactory> gsmLteFactoryProvider, Provider<Accessor> accessorProvider) {
    return new Api18WcdmaFactoryFactory(cellFactoryProvider, gsmLteFactoryProvider, accessorProvider);
  }

  public static Api18WcdmaFactory createApi18WcdmaFactory(Provider<CellFactory> cellFactoryProvider, Api17GsmLteFactory gsmLteFactory, Accessor accessor) {
    // A null from the module method becomes a NullPointerException here, rather than failing later
    // in whatever uses the factory.
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi18WcdmaFactory(cellFactoryProvider, gsmLteFactory, accessor));
  }

  @Override
  public Api18WcdmaFactory get() {
    // Only the CellFactory provider stays lazy; the GSM/LTE factory and the Accessor are fetched
    // before construction.
    return createApi18WcdmaFactory(cellFactoryProvider, gsmLteFactoryProvider.get(), accessorProvider.get());
  }
}
