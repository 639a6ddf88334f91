/*
 * Builds CellSignalStrengthProvider instances from a Provider of the shared signal store. get()
 * asks that Provider again on every call and wraps the result in a new instance.
 */
package pl.rendator.rfcore.signal.provider.scanner;

import dagger.internal.Factory;

import javax.inject.Provider;


@SuppressWarnings("all")
public final class CellSignalStrengthProviderFactory
    implements Factory<CellSignalStrengthProvider> {
  private final Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider;

  public CellSignalStrengthProviderFactory(Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider) {
    this.storeProvider = storeProvider;
  }

  public static CellSignalStrengthProviderFactory create(
      Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider) {
    return new CellSignalStrengthProviderFactory(storeProvider);
  }

  /**
   * Static path for direct construction; get() also goes through it, so both paths build the
   * provider the same way.
   */
  public static CellSignalStrengthProvider newInstance(pl.rendator.rfcore.signal.SignalStrengthProvider store) {
    return new CellSignalStrengthProvider(store);
  }

  @Override
  public CellSignalStrengthProvider get() {
    return newInstance(storeProvider.get());
  }
}
