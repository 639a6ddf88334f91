package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;

/**
 * Supplies Api26Factory, layered on Api24Factory with no accessor.
 */
public final class StrategyHandlerFactory implements Factory<Api26Factory> {
  private final Provider<Api24Factory> api24FactoryProvider;

  public StrategyHandlerFactory(Provider<Api24Factory> api24FactoryProvider){
    this.api24FactoryProvider = api24FactoryProvider;
  }

  public static StrategyHandlerFactory create(Provider<Api24Factory> api24FactoryProvider) {
    return new StrategyHandlerFactory(api24FactoryProvider);
  }

  public static Api26Factory createHandler(Api24Factory api24Factory) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createStrategyHandler(api24Factory));
  }

  @Override
  public Api26Factory get() {
    // Resolving the Api24 factory pulls in every lower link of the chain.
    return createHandler(api24FactoryProvider.get());
  }
}
