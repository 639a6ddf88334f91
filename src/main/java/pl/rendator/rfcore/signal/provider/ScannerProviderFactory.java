/*
 * Dagger factory that picks the SignalStrengthProvider implementation for the device's SDK level.
 * get() resolves only the BenchmarkConfig. It passes the two candidate providers, still
 * unresolved, to SignalModule.selectScanner, so only the chosen implementation is constructed.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.provider.scanner.CellSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.ReflectedSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthProvider;

public final class ScannerProviderFactory implements Factory<SignalStrengthProvider> {
  private final Provider<BenchmarkConfig> configProvider;

  private final Provider<ReflectedSignalStrengthProvider> reflectedProvider;

  private final Provider<CellSignalStrengthProvider> cellProvider;

  public ScannerProviderFactory(Provider<BenchmarkConfig> configProvider, Provider<ReflectedSignalStrengthProvider> reflectedProvider, Provider<CellSignalStrengthProvider> cellProvider){
    this.configProvider = configProvider;
    this.reflectedProvider = reflectedProvider;
    this.cellProvider = cellProvider;
  }

  public static ScannerProviderFactory create(Provider<BenchmarkConfig> configProvider, Provider<ReflectedSignalStrengthProvider> reflectedProvider, Provider<CellSignalStrengthProvider> cellProvider) {
    return new ScannerProviderFactory(configProvider, reflectedProvider, cellProvider);
  }

  public static SignalStrengthProvider createScannerProvider(BenchmarkConfig config, Provider<ReflectedSignalStrengthProvider> reflectedProvider, Provider<CellSignalStrengthProvider> cellProvider) {
    // Example: sdkVersion 29 or higher resolves cellProvider, while 28 or lower resolves
    // reflectedProvider. A null from the chosen provider throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(SignalModule.selectScanner(config, reflectedProvider, cellProvider));
  }

  @Override
  public SignalStrengthProvider get() {
    // Keeping the candidates as providers stops the unchosen implementation from being built.
    return createScannerProvider(configProvider.get(), reflectedProvider, cellProvider);
  }
}
