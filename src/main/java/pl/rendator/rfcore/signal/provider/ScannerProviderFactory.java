package pl.rendator.rfcore.signal.provider;

import f.a.c_2;
import f.a.e_2;

import h.a.a;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.provider.scanner.CellSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.ReflectedSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthProvider;

/**
 * Defers the SDK-based choice of SignalStrengthProvider to SignalModule.selectScanner.
 */
public final class ScannerProviderFactory implements c_2<SignalStrengthProvider> {
  private final a<BenchmarkConfig> configProvider;

  private final a<ReflectedSignalStrengthProvider> reflectedProvider;

  private final a<CellSignalStrengthProvider> cellProvider;

  public ScannerProviderFactory(a<BenchmarkConfig> configProvider, a<ReflectedSignalStrengthProvider> reflectedProvider, a<CellSignalStrengthProvider> cellProvider){
    this.configProvider = configProvider;
    this.reflectedProvider = reflectedProvider;
    this.cellProvider = cellProvider;
  }

  public static ScannerProviderFactory create(a<BenchmarkConfig> configProvider, a<ReflectedSignalStrengthProvider> reflectedProvider, a<CellSignalStrengthProvider> cellProvider) {
    return new ScannerProviderFactory(configProvider, reflectedProvider, cellProvider);
  }

  /**
   * Both implementation providers stay unresolved; selectScanner calls get() on just one.
   */
  public static SignalStrengthProvider createScannerProvider(BenchmarkConfig config, a<ReflectedSignalStrengthProvider> reflectedProvider, a<CellSignalStrengthProvider> cellProvider) {
    return e_2.e(SignalModule.selectScanner(config, reflectedProvider, cellProvider));
  }

  @Override
  public SignalStrengthProvider get() {
    // Resolves the config on each call, so the choice follows whatever config that provider
    // returns.
    return createScannerProvider(configProvider.get(), reflectedProvider, cellProvider);
  }
}
