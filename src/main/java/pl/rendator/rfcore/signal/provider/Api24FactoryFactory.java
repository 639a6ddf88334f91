/*
 * Dagger factory for Api24Factory. It resolves an Api18WcdmaFactory and an Accessor, passes them
 * to SignalModule.createApi24Factory and checks that the result is not null. Resolving the WCDMA
 * factory in turn builds the GSM/LTE factory beneath it, so one get() here constructs three levels
 * of the chain.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;

public final class Api24FactoryFactory implements Factory<Api24Factory> {
  private final Provider<Api18WcdmaFactory> wcdmaFactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public Api24FactoryFactory(Provider<Api18WcdmaFactory> wcdmaFactoryProvider, Provider<Accessor> accessorProvider){
    this.wcdmaFactoryProvider = wcdmaFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static Api24FactoryFactory create(Provider<Api18WcdmaFactory> wcdmaFactoryProvider, Provider<Accessor> accessorProvider) {
    return new Api24FactoryFactory(wcdmaFactoryProvider, accessorProvider);
  }

  public static Api24Factory createApi24Factory(Api18WcdmaFactory wcdmaFactory, Accessor accessor) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi24Factory(wcdmaFactory, accessor));
  }

  @Override
  public Api24Factory get() {
    // This level needs no CellFactory provider, so both dependencies are resolved eagerly.
    return createApi24Factory(wcdmaFactoryProvider.get(), accessorProvider.get());
  }
}
