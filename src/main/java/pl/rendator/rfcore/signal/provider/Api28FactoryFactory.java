/*
 * Dagger factory for Api28Factory. get() resolves the Api26Factory level and an Accessor, and
 * SignalModule.createApi28Factory combines them. Preconditions throws NullPointerException if the
 * module returns null.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;

public final class Api28FactoryFactory implements Factory<Api28Factory> {
  private final Provider<Api26Factory> api26FactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public Api28FactoryFactory(Provider<Api26Factory> api26FactoryProvider, Provider<Accessor> accessorProvider){
    this.api26FactoryProvider = api26FactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static Api28FactoryFactory create(Provider<Api26Factory> api26FactoryProvider, Provider<Accessor> accessorProvider) {
    return new Api28FactoryFactory(api26FactoryProvider, accessorProvider);
  }

  public static Api28Factory createApi28Factory(Api26Factory api26Factory, Accessor accessor) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi28Factory(api26Factory, accessor));
  }

  @Override
  public Api28Factory get() {
    // The Api26 dependency resolves the whole chain down to Api17 before this level is
    // constructed, so the lower links exist first.
    return createApi28Factory(api26FactoryProvider.get(), accessorProvider.get());
  }
}
