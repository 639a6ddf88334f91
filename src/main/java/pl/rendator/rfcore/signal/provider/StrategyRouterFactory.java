package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Supplies Api29NrFactory, layered on Api28Factory.
 */
public final class StrategyRouterFactory implements Factory<Api29NrFactory> {
  private final Provider<CellFactory> cellFactoryProvider;

  private final Provider<Api28Factory> api28FactoryProvider;

  public StrategyRouterFactory(Provider<CellFactory> cellFactoryProvider, Provider<Api28Factory> api28FactoryProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.api28FactoryProvider = api28FactoryProvider;
  }

  public static StrategyRouterFactory create(Provider<CellFactory> cellFactoryProvider, Provider<Api28Factory> api28FactoryProvider) {
    return new StrategyRouterFactory(cellFactoryProvider, api28FactoryProvider);
  }

  /**
   * The CellFactory stays a provider so it is not resolved while this link of the chain is being
   * built.
   */
  public static Api29NrFactory createRouter(Provider<CellFactory> cellFactoryProvider, Api28Factory api28Factory) {
    return Preconditions.checkNotNullFromProvides(SignalModule.createStrategyRouter(cellFactoryProvider, api28Factory));
  }

  @Override
  public Api29NrFactory get() {
    // Only the Api28 factory is resolved here.
    return createRouter(cellFactoryProvider, api28FactoryProvider.get());
  }
}
