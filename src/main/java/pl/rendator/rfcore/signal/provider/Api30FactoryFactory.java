/*
 * Dagger factory for Api30Factory, the top of the cell factory chain. get() resolves an
 * Api29NrFactory and an Accessor, passes them to SignalModule.createApi30Factory and rejects a
 * null result.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;

public final class Api30FactoryFactory implements Factory<Api30Factory> {
  private final Provider<Api29NrFactory> nrFactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public Api30FactoryFactory(Provider<Api29NrFactory> nrFactoryProvider, Provider<Accessor> accessorProvider){
    this.nrFactoryProvider = nrFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static Api30FactoryFactory create(Provider<Api29NrFactory> nrFactoryProvider, Provider<Accessor> accessorProvider) {
    return new Api30FactoryFactory(nrFactoryProvider, accessorProvider);
  }

  public static Api30Factory createApi30Factory(Api29NrFactory nrFactory, Accessor accessor) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createApi30Factory(nrFactory, accessor));
  }

  @Override
  public Api30Factory get() {
    // Through the factories above, resolving nrProvider builds every lower level from Api29 down
    // to Api17. One call here therefore constructs seven factories.
    return createApi30Factory(nrFactoryProvider.get(), accessorProvider.get());
  }
}
