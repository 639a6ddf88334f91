package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;

/**
 * Supplies Api28Factory, layered on Api26Factory plus an accessor.
 */
public final class StrategyProcessorFactory implements Factory<Api28Factory> {
  private final Provider<Api26Factory> api26FactoryProvider;

  private final Provider<Accessor> accessorProvider;

  public StrategyProcessorFactory(Provider<Api26Factory> api26FactoryProvider, Provider<Accessor> accessorProvider){
    this.api26FactoryProvider = api26FactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyProcessorFactory create(Provider<Api26Factory> api26FactoryProvider, Provider<Accessor> accessorProvider) {
    return new StrategyProcessorFactory(api26FactoryProvider, accessorProvider);
  }

  public static Api28Factory createProcessor(Api26Factory api26Factory, Accessor accessor) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createStrategyProcessor(api26Factory, accessor));
  }

  @Override
  public Api28Factory get() {
    // Resolves the Api26 factory, and so the lower chain, before the accessor.
    return createProcessor(api26FactoryProvider.get(), accessorProvider.get());
  }
}
