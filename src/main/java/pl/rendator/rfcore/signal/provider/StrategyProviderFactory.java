package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMerger;

/**
 * Supplies the Api17GsmLteFactory, the bottom of the factory chain.
 */
public final class StrategyProviderFactory implements c_2<Api17GsmLteFactory> {
  private final a<CellFactory> cellFactoryProvider;

  private final a<CellSignalMerger> cellMergerProvider;

  public StrategyProviderFactory(a<CellFactory> cellFactoryProvider, a<CellSignalMerger> cellMergerProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.cellMergerProvider = cellMergerProvider;
  }

  public static StrategyProviderFactory create(a<CellFactory> cellFactoryProvider, a<CellSignalMerger> cellMergerProvider) {
    return new StrategyProviderFactory(cellFactoryProvider, cellMergerProvider);
  }

  /**
   * The CellFactory provider is handed on unresolved; resolving it here could recurse, since the
   * selected CellFactory may itself be built on this factory.
   */
  public static Api17GsmLteFactory createStrategyHub(a<CellFactory> cellFactoryProvider, CellSignalMerger cellMerger) {
    return e_2.e(SignalModule.createStrategyHolder(cellFactoryProvider, cellMerger));
  }

  @Override
  public Api17GsmLteFactory get() {
    // Only the merger is resolved eagerly.
    return createStrategyHub(cellFactoryProvider, cellMergerProvider.get());
  }
}
