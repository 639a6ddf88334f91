package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;

/**
 * Supplies Api24Factory, layered on Api18WcdmaFactory.
 */
public final class StrategyChannelFactory implements c_2<Api24Factory> {
  private final a<Api18WcdmaFactory> wcdmaFactoryProvider;

  private final a<Accessor> accessorProvider;

  public StrategyChannelFactory(a<Api18WcdmaFactory> wcdmaFactoryProvider, a<Accessor> accessorProvider){
    this.wcdmaFactoryProvider = wcdmaFactoryProvider;
    this.accessorProvider = accessorProvider;
  }

  public static StrategyChannelFactory create(a<Api18WcdmaFactory> wcdmaFactoryProvider, a<Accessor> accessorProvider) {
    return new StrategyChannelFactory(wcdmaFactoryProvider, accessorProvider);
  }

  public static Api24Factory createChannel(Api18WcdmaFactory wcdmaFactory, Accessor accessor) {
    return e_2.e(SignalModule.createStrategyChannel(wcdmaFactory, accessor));
  }

  @Override
  public Api24Factory get() {
    // Resolves the Api18 factory, and with it the Api17 one, before the accessor.
    return createChannel(wcdmaFactoryProvider.get(), accessorProvider.get());
  }
}
