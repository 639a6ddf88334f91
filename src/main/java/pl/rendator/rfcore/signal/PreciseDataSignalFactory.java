/*
 * Dagger-style factory that holds providers for the SignalStore, the telephony signal provider and
 * the main-thread dispatcher, and builds a PreciseDataSignal from them. get pulls one instance
 * from each provider per call and passes them to newInstance, which can also be called directly
 * without providers.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public final class PreciseDataSignalFactory implements Factory<PreciseDataSignal> {
    private final Provider<SignalStore> storeProvider;

    private final Provider<TelephonySignalProvider> telephonyProvider;

    private final Provider<MainThreadDispatcher> dispatcherProvider;

    public PreciseDataSignalFactory(Provider<SignalStore> storeProvider,
                          Provider<TelephonySignalProvider> telephonyProvider, Provider<MainThreadDispatcher> dispatcherProvider) {
        this.storeProvider = storeProvider;
        this.telephonyProvider = telephonyProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static PreciseDataSignalFactory create(Provider<SignalStore> storeProvider,
                                        Provider<TelephonySignalProvider> telephonyProvider, Provider<MainThreadDispatcher> dispatcherProvider) {
        return new PreciseDataSignalFactory(storeProvider, telephonyProvider, dispatcherProvider);
    }

    public static PreciseDataSignal newInstance(SignalStore store, TelephonySignalProvider telephony,
                                                MainThreadDispatcher dispatcher) {
        return new PreciseDataSignal(
                store, telephony, dispatcher);
    }

    @Override
    public PreciseDataSignal get() {
        return newInstance(storeProvider.get(), telephonyProvider.get(),
                dispatcherProvider.get());
    }
}
