package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;

/**
 * Supplies Api28Factory, layered on Api26Factory plus an accessor.
 */
public final class StrategyProcessorFactory implements c_2<Api28Factory> {
  private final a<Api26Factory> api26FactoryProvider;

  private final a<Accessor> accessorProvider;

  public StrategyProcessorFactory(a<Api26Factory> api26FactoryProvider, a<Accessor> accessorProvider){
    this.api26FactoryProvider = api26FactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyProcessorFactory create(a<Api26Factory> api26FactoryProvider, a<Accessor> accessorProvider) {
    return new StrategyProcessorFactory(api26FactoryProvider, accessorProvider);
  }

  public static Api28Factory createProcessor(Api26Factory api26Factory, Accessor accessor) {
    return e_2.e(SignalModule.createStrategyProcessor(api26Factory, accessor));
  }

  @Override
  public Api28Factory get() {
    // Resolves the Api26 factory, and so the lower chain, before the accessor.
    return createProcessor(api26FactoryProvider.get(), accessorProvider.get());
  }
}
