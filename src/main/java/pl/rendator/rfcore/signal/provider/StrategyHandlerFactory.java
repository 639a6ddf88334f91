package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;

/**
 * Supplies Api26Factory, layered on Api24Factory with no accessor.
 */
public final class StrategyHandlerFactory implements c_2<Api26Factory> {
  private final a<Api24Factory> api24FactoryProvider;

  public StrategyHandlerFactory(a<Api24Factory> api24FactoryProvider){
    this.api24FactoryProvider = api24FactoryProvider;
  }

  public static StrategyHandlerFactory create(a<Api24Factory> api24FactoryProvider) {
    return new StrategyHandlerFactory(api24FactoryProvider);
  }

  public static Api26Factory createHandler(Api24Factory api24Factory) {
    return e_2.e(SignalModule.createStrategyHandler(api24Factory));
  }

  @Override
  public Api26Factory get() {
    // Resolving the Api24 factory pulls in every lower link of the chain.
    return createHandler(api24FactoryProvider.get());
  }
}
