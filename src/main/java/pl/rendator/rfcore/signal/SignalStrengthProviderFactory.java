/*
 * Dagger factory for SignalStrengthProvider that holds providers for the telephony signal
 * provider, the main-thread dispatcher, the live-data transformer and the signal store. get()
 * resolves all four providers on every call and passes them to newInstance, which calls the
 * constructor with the same argument order. Each result is a separate provider object with its own
 * switchMap over the telephony signal.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public final class SignalStrengthProviderFactory implements Factory<SignalStrengthProvider> {
  private final Provider<TelephonySignalProvider> telephonyProvider;

  private final Provider<MainThreadDispatcher> dispatcherProvider;

  private final Provider<LiveDataTransformer> transformerProvider;

  private final Provider<SignalStore> storeProvider;

  public SignalStrengthProviderFactory(Provider<TelephonySignalProvider> telephonyProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<LiveDataTransformer> transformerProvider,
      Provider<SignalStore> storeProvider) {
    this.telephonyProvider = telephonyProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.transformerProvider = transformerProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * create only stores the providers; none of them is resolved until get().
   */
  public static SignalStrengthProviderFactory create(Provider<TelephonySignalProvider> telephonyProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<LiveDataTransformer> transformerProvider,
      Provider<SignalStore> storeProvider) {
    return new SignalStrengthProviderFactory(telephonyProvider, dispatcherProvider, transformerProvider, storeProvider);
  }

  /**
   * Builds the provider from dependencies the caller already holds, without using providers.
   */
  public static SignalStrengthProvider newInstance(TelephonySignalProvider telephonySignalProvider,
      MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore store) {
    return new SignalStrengthProvider(telephonySignalProvider, dispatcher, transformer, store);
  }

  @Override
  public SignalStrengthProvider get() {
    // Values are requested in constructor order: telephony, dispatcher, transformer, store.
    return newInstance(telephonyProvider.get(), dispatcherProvider.get(), transformerProvider.get(), storeProvider.get());
  }
}
