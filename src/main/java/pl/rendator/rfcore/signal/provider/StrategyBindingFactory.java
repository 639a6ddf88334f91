package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Supplies Api18WcdmaFactory, built on top of Api17GsmLteFactory.
 */
public final class StrategyBindingFactory implements c_2<Api18WcdmaFactory> {
  private final a<CellFactory> cellFactoryProvider;

  private final a<Api17GsmLteFactory> gsmLteFactoryProvider;

  private final a<Accessor> accessorProvider;

  public StrategyBindingFactory(a<CellFactory> cellFactoryProvider, a<Api17GsmLteFactory> gsmLteFactoryProvider, a<Accessor> accessorProvider){
    this.cellFactoryProvider = cellFactoryProvider;
    this.gsmLteFactoryProvider = gsmLteFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyBindingFactory create(a<CellFactory> cellFactoryProvider, a<Api17GsmLteFactory> gsmLteFactoryProvider, a<Accessor> accessorProvider) {
    return new StrategyBindingFactory(cellFactoryProvider, gsmLteFactoryProvider, accessorProvider);
  }

  /**
   * Takes the resolved Api17 factory and accessor but keeps the CellFactory as a provider, since
   * the selected CellFactory may depend on this factory.
   */
  public static Api18WcdmaFactory createBinding(a<CellFactory> cellFactoryProvider, Api17GsmLteFactory gsmLteFactory, Accessor accessor) {
    return e_2.e(SignalModule.createStrategyBinding(cellFactoryProvider, gsmLteFactory, accessor));
  }

  @Override
  public Api18WcdmaFactory get() {
    // Resolving the Api17 factory here builds the lower link of the chain first.
    return createBinding(cellFactoryProvider, gsmLteFactoryProvider.get(), accessorProvider.get());
  }
}
