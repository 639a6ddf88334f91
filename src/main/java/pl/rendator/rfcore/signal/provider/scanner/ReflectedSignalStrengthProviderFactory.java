/*
 * Constructs ReflectedSignalStrengthProvider from two Providers, one for the shared signal store
 * and one for the reflection Accessor, and pulls one of each on every get().
 */
package pl.rendator.rfcore.signal.provider.scanner;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.reflect.Accessor;


@SuppressWarnings("all")
public final class ReflectedSignalStrengthProviderFactory
    implements Factory<ReflectedSignalStrengthProvider> {
  private final Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider;

  /**
   * Supplies the Accessor that the new provider's constructor uses for its method lookup.
   */
  private final Provider<Accessor> sourceProvider;

  public ReflectedSignalStrengthProviderFactory(Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider, Provider<Accessor> sourceProvider) {
    this.storeProvider = storeProvider;
    this.sourceProvider = sourceProvider;
  }

  public static ReflectedSignalStrengthProviderFactory create(
      Provider<pl.rendator.rfcore.signal.SignalStrengthProvider> storeProvider, Provider<Accessor> sourceProvider) {
    return new ReflectedSignalStrengthProviderFactory(storeProvider, sourceProvider);
  }

  /**
   * Usable without a factory instance; it takes dependencies that are already resolved.
   */
  public static ReflectedSignalStrengthProvider newInstance(
      pl.rendator.rfcore.signal.SignalStrengthProvider store, Accessor source) {
    return new ReflectedSignalStrengthProvider(store, source);
  }

  @Override
  public ReflectedSignalStrengthProvider get() {
    // The store is fetched before the Accessor. Each call yields a fresh provider, which repeats
    // the reflective lookup.
    return newInstance(storeProvider.get(), sourceProvider.get());
  }
}
