/*
 * Binds SlotSource for injection by delegating to SlotSourceSelector. It holds a provider for the
 * device configuration and one for each implementation, but in get() it resolves only the
 * configuration eagerly. The implementation providers are passed through unresolved, so only the
 * one the selector picks is ever constructed. A null result is rejected before it is returned.
 */
package pl.rendator.rfcore.signal.slot;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import app.BenchmarkConfig;

public final class SlotSourceFactory implements Factory<SlotSource> {
  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<ActiveDataSlotSource> activeDataProvider;

  private final Provider<ListenerSlotSource> listenerProvider;

  private final Provider<LegacySlotSource> legacyProvider;

  private final Provider<DefaultSlotSource> defaultProvider;

  public SlotSourceFactory(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<ActiveDataSlotSource> activeDataProvider,
      Provider<ListenerSlotSource> listenerProvider, Provider<LegacySlotSource> legacyProvider,
      Provider<DefaultSlotSource> defaultProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.activeDataProvider = activeDataProvider;
    this.listenerProvider = listenerProvider;
    this.legacyProvider = legacyProvider;
    this.defaultProvider = defaultProvider;
  }

  @Override
  public SlotSource get() {
    // Only the configuration is resolved here; the four implementation providers stay lazy so that
    // unchosen sources, with their constructors' side effects, are never built.
    return provideSlotSource(deviceInfoProvider.get(), activeDataProvider, listenerProvider, legacyProvider, defaultProvider);
  }

  public static SlotSourceFactory create(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<ActiveDataSlotSource> activeDataProvider,
      Provider<ListenerSlotSource> listenerProvider, Provider<LegacySlotSource> legacyProvider,
      Provider<DefaultSlotSource> defaultProvider) {
    return new SlotSourceFactory(deviceInfoProvider, activeDataProvider, listenerProvider, legacyProvider, defaultProvider);
  }

  /**
   * Usable without a factory instance and given the same inputs as get(). Dagger's
   * checkNotNullFromProvides throws a NullPointerException if the selected provider yields null.
   */
  public static SlotSource provideSlotSource(BenchmarkConfig deviceInfo,
      Provider<ActiveDataSlotSource> activeData, Provider<ListenerSlotSource> listener,
      Provider<LegacySlotSource> legacy, Provider<DefaultSlotSource> defaults) {
    return Preconditions.checkNotNullFromProvides(SlotSourceSelector.selectSlotSource(deviceInfo, activeData, listener, legacy, defaults));
  }
}
