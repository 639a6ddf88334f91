package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;

/**
 * Supplies Api30Factory, the top of the chain, layered on Api29NrFactory.
 */
public final class StrategyTaskFactory implements c_2<Api30Factory> {
  private final a<Api29NrFactory> nrFactoryProvider;

  private final a<Accessor> accessorProvider;

  public StrategyTaskFactory(a<Api29NrFactory> nrFactoryProvider, a<Accessor> accessorProvider){
    this.nrFactoryProvider = nrFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyTaskFactory create(a<Api29NrFactory> nrFactoryProvider, a<Accessor> accessorProvider) {
    return new StrategyTaskFactory(nrFactoryProvider, accessorProvider);
  }

  public static Api30Factory createTask(Api29NrFactory nrFactory, Accessor accessor) {
    return e_2.e(SignalModule.createStrategyTask(nrFactory, accessor));
  }

  @Override
  public Api30Factory get() {
    // Resolving the Api29 factory here builds all seven factories.
    return createTask(nrFactoryProvider.get(), accessorProvider.get());
  }
}
