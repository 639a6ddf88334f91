/*
 * Dagger factory for ServiceStateSource. get() resolves the telephony provider, main-thread
 * dispatcher, LiveData transformer and SignalStore from their providers on every call and passes
 * them to newInstance. Each call therefore builds a new ServiceStateSource with its own switchMap
 * chain, and nothing is cached. The constructor, create() and newInstance all take these four in
 * the same positional order, so swapping two providers of the same type would go unnoticed.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public final class ServiceStateSourceFactory implements Factory<ServiceStateSource> {
    private final Provider<TelephonySignalProvider> telephonyProvider;
    private final Provider<MainThreadDispatcher> dispatcherProvider;
    private final Provider<LiveDataTransformer> transformerProvider;
    private final Provider<SignalStore> storeProvider;

    public ServiceStateSourceFactory(Provider<TelephonySignalProvider> telephonyProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformer> transformerProvider, Provider<SignalStore> storeProvider) {
        this.telephonyProvider = telephonyProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformerProvider = transformerProvider;
        this.storeProvider = storeProvider;
    }

    public static ServiceStateSourceFactory create(Provider<TelephonySignalProvider> telephonyProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformer> transformerProvider, Provider<SignalStore> storeProvider) {
        return new ServiceStateSourceFactory(telephonyProvider, dispatcherProvider, transformerProvider, storeProvider);
    }

    /**
     * Lets callers that already hold the four dependencies build a source without going through
     * providers.
     */
    public static ServiceStateSource newInstance(TelephonySignalProvider telephonySignalProvider, MainThreadDispatcher dispatcher, LiveDataTransformer transformer, SignalStore signalStore) {
        return new ServiceStateSource(telephonySignalProvider, dispatcher, transformer, signalStore);
    }

    @Override
    public ServiceStateSource get() {
        return newInstance(telephonyProvider.get(), dispatcherProvider.get(), transformerProvider.get(), storeProvider.get());
    }
}
