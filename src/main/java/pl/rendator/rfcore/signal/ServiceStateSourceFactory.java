package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Builds a ServiceStateSource from four injected dependencies, fetching each from its provider on
 * every get() call, so each call yields a new instance.
 */
public final class ServiceStateSourceFactory implements Factory<ServiceStateSource> {
    private final Provider<TelephonySignalProvider> sourceProvider;
    private final Provider<MainThreadDispatcher> listenerProvider;
    private final Provider<LiveDataTransformer> telephonyProvider;
    private final Provider<SignalStore> storeProvider;

    public ServiceStateSourceFactory(Provider<TelephonySignalProvider> provider, Provider<MainThreadDispatcher> provider2, Provider<LiveDataTransformer> provider3, Provider<SignalStore> provider4) {
        sourceProvider = provider;
        listenerProvider = provider2;
        telephonyProvider = provider3;
        storeProvider = provider4;
    }

    public static ServiceStateSourceFactory create(Provider<TelephonySignalProvider> provider, Provider<MainThreadDispatcher> provider2, Provider<LiveDataTransformer> provider3, Provider<SignalStore> provider4) {
        return new ServiceStateSourceFactory(provider, provider2, provider3, provider4);
    }

    /**
     * Argument order matches the ServiceStateSource constructor: signal provider, dispatcher,
     * transformer, then the signal store.
     */
    public static ServiceStateSource newInstance(TelephonySignalProvider telephonySignalProvider, MainThreadDispatcher dispatcher, LiveDataTransformer telephonyViewModel, SignalStore signalStore) {
        return new ServiceStateSource(telephonySignalProvider, dispatcher, telephonyViewModel, signalStore);
    }

    @Override
    public ServiceStateSource get() {
        // Providers are read in constructor order each time get() runs.
        return newInstance(sourceProvider.get(), listenerProvider.get(), telephonyProvider.get(), storeProvider.get());
    }
}
