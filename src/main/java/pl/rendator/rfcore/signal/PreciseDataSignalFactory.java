package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Each get() call builds a new PreciseDataSignal from whatever the three fields' get() return at
 * that moment. Instances are not cached or shared.
 */
public final class PreciseDataSignalFactory implements Factory<PreciseDataSignal> {
    private final Provider<SignalStore> storeProvider;

    private final Provider<TelephonySignalProvider> dependencyProvider;

    private final Provider<MainThreadDispatcher> simProvider;

    public PreciseDataSignalFactory(Provider<SignalStore> storeProvider,
                          Provider<TelephonySignalProvider> dependencyProvider, Provider<MainThreadDispatcher> simProvider) {
        this.storeProvider = storeProvider;
        this.dependencyProvider = dependencyProvider;
        this.simProvider = simProvider;
    }

    public static PreciseDataSignalFactory create(Provider<SignalStore> storeProvider,
                                        Provider<TelephonySignalProvider> dependencyProvider, Provider<MainThreadDispatcher> simProvider) {
        return new PreciseDataSignalFactory(storeProvider, dependencyProvider, simProvider);
    }

    /**
     * Lets callers build the signal without this factory. The argument order matches the
     * PreciseDataSignal constructor.
     */
    public static PreciseDataSignal newInstance(SignalStore tStore, TelephonySignalProvider dependency,
                                                MainThreadDispatcher provider) {
        return new PreciseDataSignal(
                tStore, dependency, provider);
    }

    @Override
    public PreciseDataSignal get() {
        return newInstance(storeProvider.get(), dependencyProvider.get(),
                simProvider.get());
    }
}
