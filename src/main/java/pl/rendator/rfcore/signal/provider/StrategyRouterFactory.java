package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Supplies Api29NrFactory, layered on Api28Factory.
 */
public final class StrategyRouterFactory implements c_2<Api29NrFactory> {
  private final a<CellFactory> cellFactoryProvider;

  private final a<Api28Factory> api28FactoryProvider;

  public StrategyRouterFactory(a<CellFactory> cellFactoryProvider, a<Api28Factory> api28FactoryProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.api28FactoryProvider = api28FactoryProvider;
  }

  public static StrategyRouterFactory create(a<CellFactory> cellFactoryProvider, a<Api28Factory> api28FactoryProvider) {
    return new StrategyRouterFactory(cellFactoryProvider, api28FactoryProvider);
  }

  /**
   * The CellFactory stays a provider so it is not resolved while this link of the chain is being
   * built.
   */
  public static Api29NrFactory createRouter(a<CellFactory> cellFactoryProvider, Api28Factory api28Factory) {
    return e_2.e(SignalModule.createStrategyRouter(cellFactoryProvider, api28Factory));
  }

  @Override
  public Api29NrFactory get() {
    // Only the Api28 factory is resolved here.
    return createRouter(cellFactoryProvider, api28FactoryProvider.get());
  }
}
