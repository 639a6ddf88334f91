package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;

/**
 * Supplies Api30Factory, the top of the chain, layered on Api29NrFactory.
 */
public final class StrategyTaskFactory implements Factory<Api30Factory> {
  private final Provider<Api29NrFactory> nrFactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public StrategyTaskFactory(Provider<Api29NrFactory> nrFactoryProvider, Provider<Accessor> accessorProvider){
    this.nrFactoryProvider = nrFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyTaskFactory create(Provider<Api29NrFactory> nrFactoryProvider, Provider<Accessor> accessorProvider) {
    return new StrategyTaskFactory(nrFactoryProvider, accessorProvider);
  }

  public static Api30Factory createTask(Api29NrFactory nrFactory, Accessor accessor) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createStrategyTask(nrFactory, accessor));
  }

  @Override
  public Api30Factory get() {
    // Resolving the Api29 factory here builds all seven factories.
    return createTask(nrFactoryProvider.get(), accessorProvider.get());
  }
}
