/*
 * Dagger factory that yields the single CellFactory strategy by choosing among seven API-level
 * factories. It holds providers for the config and for each candidate. get() resolves only the
 * config and hands the candidate providers to SignalModule.selectCellFactory still unresolved, so
 * the SDK check decides which chain gets built. Three of the candidates (Api17, Api18 and Api29)
 * themselves take a Provider<CellFactory>, so construction has to stay lazy on both sides to avoid
 * resolving the CellFactory while it is being chosen.
 */
package pl.rendator.rfcore.signal.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.BenchmarkConfig;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Chooses the CellFactory strategy by SDK version through SignalModule.selectCellFactory.
 */
public final class CellFactoryFactory implements Factory<CellFactory> {
  /**
   * Resolved on every get(); its sdkVersion field drives the choice.
   */
  private final Provider<BenchmarkConfig> configProvider;

  /**
   * Lowest candidate, used when sdkVersion is below 18 (JELLY_BEAN_MR2).
   */
  private final Provider<Api17GsmLteFactory> gsmLteProvider;

  private final Provider<Api18WcdmaFactory> wcdmaProvider;

  private final Provider<Api24Factory> api24Provider;

  private final Provider<Api26Factory> api26Provider;

  private final Provider<Api28Factory> api28Provider;

  private final Provider<Api29NrFactory> nrProvider;

  /**
   * Highest candidate, picked for sdkVersion 30 (R) and above.
   */
  private final Provider<Api30Factory> api30Provider;

  public CellFactoryFactory(Provider<BenchmarkConfig> configProvider, Provider<Api17GsmLteFactory> gsmLteProvider, Provider<Api18WcdmaFactory> wcdmaProvider, Provider<Api24Factory> api24Provider, Provider<Api26Factory> api26Provider, Provider<Api28Factory> api28Provider, Provider<Api29NrFactory> nrProvider, Provider<Api30Factory> api30Provider){
    this.configProvider = configProvider;
    this.gsmLteProvider = gsmLteProvider;
    this.wcdmaProvider = wcdmaProvider;
    this.api24Provider = api24Provider;
    this.api26Provider = api26Provider;
    this.api28Provider = api28Provider;
    this.nrProvider = nrProvider;
    this.api30Provider = api30Provider;
  }

  public static CellFactoryFactory create(Provider<BenchmarkConfig> configProvider, Provider<Api17GsmLteFactory> gsmLteProvider, Provider<Api18WcdmaFactory> wcdmaProvider, Provider<Api24Factory> api24Provider, Provider<Api26Factory> api26Provider, Provider<Api28Factory> api28Provider, Provider<Api29NrFactory> nrProvider, Provider<Api30Factory> api30Provider) {
    return new CellFactoryFactory(configProvider, gsmLteProvider, wcdmaProvider, api24Provider, api26Provider, api28Provider, nrProvider, api30Provider);
  }

  /**
   * All seven factory providers arrive unresolved; selectCellFactory calls get() on exactly one.
   * Because each factory wraps the one below it, resolving a high-level one still builds the lower
   * links, but nothing above the selected level is built. Example: sdkVersion 24 builds Api24,
   * Api18 and Api17 factories and returns Api24Factory.
   */
  public static CellFactory selectCellFactory(BenchmarkConfig config, Provider<Api17GsmLteFactory> gsmLteProvider, Provider<Api18WcdmaFactory> wcdmaProvider, Provider<Api24Factory> api24Provider, Provider<Api26Factory> api26Provider, Provider<Api28Factory> api28Provider, Provider<Api29NrFactory> nrProvider, Provider<Api30Factory> api30Provider) {
    // A null from the selected provider throws here, so this method never returns a null
    // CellFactory.
    return Preconditions.checkNotNullFromProvides(SignalModule.selectCellFactory(config, gsmLteProvider, wcdmaProvider, api24Provider, api26Provider, api28Provider, nrProvider, api30Provider));
  }

  @Override
  public CellFactory get() {
    // Passing providers instead of instances keeps the unselected chains unbuilt. Calling get() on
    // all seven would construct every level whatever the sdkVersion.
    return selectCellFactory(configProvider.get(), gsmLteProvider, wcdmaProvider, api24Provider, api26Provider, api28Provider, nrProvider, api30Provider);
  }
}
