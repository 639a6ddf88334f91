package pl.rendator.rfcore.signal.provider.scanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * Dagger factory creating a new CellSignalStrengthProvider on every get() call.
 */
@SuppressWarnings("all")
public final class CellSignalStrengthProviderFactory
    implements Factory<CellSignalStrengthProvider> {
  private final Provider<SignalStrengthMonitor> storeProvider;

  public CellSignalStrengthProviderFactory(Provider<SignalStrengthMonitor> storeProvider) {
    this.storeProvider = storeProvider;
  }

  public static CellSignalStrengthProviderFactory create(
      Provider<SignalStrengthMonitor> storeProvider) {
    return new CellSignalStrengthProviderFactory(storeProvider);
  }

  /**
   * Builds a provider directly from an already resolved monitor.
   */
  public static CellSignalStrengthProvider newInstance(SignalStrengthMonitor store) {
    return new CellSignalStrengthProvider(store);
  }

  @Override
  public CellSignalStrengthProvider get() {
    return newInstance(storeProvider.get());
  }
}
