/*
 * Dagger factory for Api26Factory, whose only dependency is the Api24Factory below it. get()
 * resolves that factory, SignalModule.createApi26Factory wraps it, and a null result is rejected
 * by Preconditions.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;

public final class Api26FactoryFactory implements Factory<Api26Factory> {
  private final Provider<Api24Factory> api24FactoryProvider;

  public Api26FactoryFactory(Provider<Api24Factory> api24FactoryProvider){
    this.api24FactoryProvider = api24FactoryProvider;
  }

  public static Api26FactoryFactory create(Provider<Api24Factory> api24FactoryProvider) {
    return new Api26FactoryFactory(api24FactoryProvider);
  }

  public static Api26Factory createApi26Factory(Api24Factory api24Factory) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi26Factory(api24Factory));
  }

  @Override
  public Api26Factory get() {
    // Resolving api24FactoryProvider also pulls in the Api18 and Api17 levels, so each call makes
    // four constructions.
    return createApi26Factory(api24FactoryProvider.get());
  }
}
