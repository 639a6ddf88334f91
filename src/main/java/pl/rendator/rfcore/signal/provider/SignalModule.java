/*
 * Holds the provision logic that the generated factories in this package delegate to. Three static
 * selectors read config.sdkVersion and call get() on just one of several candidate providers. A
 * set of builders constructs the cell factory chain from Api17 up through Api18, Api24, Api26,
 * Api28 and Api29 to Api30, each level receiving the level below it; levels 18, 24, 28 and 30 also
 * receive an Accessor. The last builder wraps raw cells in a FilteredCellsProvider using the given
 * strategy. The methods are package-private and keep no state, and construction order follows from
 * each builder needing the previous level.
 */
package pl.rendator.rfcore.signal.provider;

import android.os.Build;

import javax.inject.Provider;

import app.BenchmarkConfig;
import app.livedata.LiveDataTransformer;
import app.reflect.Accessor;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMerger;
import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.cells.provider.FilteredCellsProvider;
import pl.rendator.rfcore.signal.cells.provider.RawCellsProvider;
import pl.rendator.rfcore.signal.provider.scanner.CellSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.ReflectedSignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthProvider;
import pl.rendator.rfcore.signal.provider.sensor.Api30CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.AsyncCellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.provider.sensor.SyncCellInfoProvider;

public class SignalModule {
  /**
   * Boundaries are inclusive: 30 (R) and up gets the Api30 provider, 29 (Q) the async one, and
   * everything lower the sync one. config must not be null, since sdkVersion is read from it with
   * no check.
   */
  static CellInfoProvider selectSensor(BenchmarkConfig config, Provider<SyncCellInfoProvider> syncProvider, Provider<AsyncCellInfoProvider> asyncProvider, Provider<Api30CellInfoProvider> api30Provider){
    if (config.sdkVersion >= Build.VERSION_CODES.R) {
      return api30Provider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.Q) {
      return asyncProvider.get();
    } else {
      return syncProvider.get();
    }
  }

  static SignalStrengthProvider selectScanner(BenchmarkConfig config, Provider<ReflectedSignalStrengthProvider> reflectedProvider, Provider<CellSignalStrengthProvider> cellProvider){
    // Same threshold as the async sensor: 29 (Q) and up use the cell-based provider, and anything
    // earlier uses the reflection-based one.
    if (config.sdkVersion >= Build.VERSION_CODES.Q) {
      return cellProvider.get();
    } else {
      return reflectedProvider.get();
    }
  }

  static CellFactory selectCellFactory(BenchmarkConfig config,
      Provider<Api17GsmLteFactory> gsmLteProvider,
      Provider<Api18WcdmaFactory> wcdmaProvider,
      Provider<Api24Factory> api24Provider,
      Provider<Api26Factory> api26Provider,
      Provider<Api28Factory> api28Provider,
      Provider<Api29NrFactory> nrProvider,
      Provider<Api30Factory> api30Provider) {
    // Checks run from highest to lowest, so the first match is the newest applicable level;
    // reordering them would let a lower branch capture newer devices. Example: sdkVersion 27 fails
    // R (30), Q (29) and P (28), then passes O (26), so it gets Api26Factory.
    if (config.sdkVersion >= Build.VERSION_CODES.R) {
      return api30Provider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.Q) {
      return nrProvider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.P) {
      return api28Provider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.O) {
      return api26Provider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.N) {
      // Covers 24 and 25, because 26 and above were taken by the earlier branches.
      return api24Provider.get();
    } else if (config.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Reached for sdkVersion 18 through 23.
      return wcdmaProvider.get();
    } else {
      // Any value below 18, including zero or negatives, ends here.
      return gsmLteProvider.get();
    }
  }

  static Api17GsmLteFactory createApi17GsmLteFactory(Provider<CellFactory> cellFactoryProvider, CellSignalMerger cellMerger) {
    // Bottom of the chain: it takes no lower factory, only the deferred CellFactory provider and
    // the merger.
    return new Api17GsmLteFactory(cellFactoryProvider, cellMerger);
  }

  static Api18WcdmaFactory createApi18WcdmaFactory(Provider<CellFactory> cellFactoryProvider, Api17GsmLteFactory gsmLteFactory, Accessor accessor) {
    // The constructor takes the lower factory first and the provider second, the reverse of this
    // method's parameter order; keep both orders in mind when editing either signature.
    return new Api18WcdmaFactory(gsmLteFactory, cellFactoryProvider, accessor);
  }

  static Api24Factory createApi24Factory(Api18WcdmaFactory wcdmaFactory, Accessor accessor) {
    return new Api24Factory(wcdmaFactory, accessor);
  }

  static Api26Factory createApi26Factory(Api24Factory api24Factory) {
    // The only level with no Accessor; it wraps Api24Factory alone.
    return new Api26Factory(api24Factory);
  }

  static Api28Factory createApi28Factory(Api26Factory api26Factory, Accessor accessor) {
    // Gets the Accessor alongside the Api26 level, unlike the Api26 level itself.
    return new Api28Factory(api26Factory, accessor);
  }

  static Api29NrFactory createApi29NrFactory(Provider<CellFactory> cellFactoryProvider,
      Api28Factory api28Factory) {
    // The argument order is swapped here too: the Api28 level comes before the CellFactory
    // provider.
    return new Api29NrFactory(api28Factory, cellFactoryProvider);
  }

  static Api30Factory createApi30Factory(Api29NrFactory nrFactory, Accessor accessor) {
    // Top of the chain; only selectCellFactory's sdkVersion 30-and-above branch reaches it.
    return new Api30Factory(nrFactory, accessor);
  }

  static CellsProvider createMonitor(RawCellsProvider rawCellsProvider,
      CellFactory strategy, LiveDataTransformer transformer) {
    // When called through MonitorFactory, the strategy is the CellFactory that factory resolved,
    // and it is stored in the filtered provider alongside the raw source and transformer.
    return new FilteredCellsProvider(rawCellsProvider, strategy, transformer);
  }
}
