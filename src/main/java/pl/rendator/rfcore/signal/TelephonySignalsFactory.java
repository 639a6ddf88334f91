/*
 * Supplies TelephonySignals objects through Dagger from six stored Providers, resolved only in
 * get() and passed in constructor order to newInstance. Building a TelephonySignals registers its
 * signals in the given SignalStore during construction. Each get() therefore registers a fresh set
 * of signals on whatever store its provider returns.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.BenchmarkConfig;
import app.rating.ResultEvaluator;
import app.reflect.Accessor;

import app.livedata.LiveDataTransformer;

public final class TelephonySignalsFactory implements Factory<TelephonySignals> {
    private final Provider<ServiceStateSource> serviceStateProvider;

    private final Provider<LiveDataTransformer> transformerProvider;

    private final Provider<Accessor> reflectorProvider;

    private final Provider<SignalStore> storeProvider;

    private final Provider<ResultEvaluator> comparatorProvider;

    /**
     * Supplies the BenchmarkConfig whose sdkVersion decides whether the channel-number signal is
     * registered.
     */
    private final Provider<BenchmarkConfig> versionProvider;

    /**
     * Stores the providers and resolves none of them, so no signals are registered until get().
     */
    public TelephonySignalsFactory(Provider<ServiceStateSource> serviceStateProvider, Provider<LiveDataTransformer> transformerProvider, Provider<Accessor> reflectorProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> comparatorProvider, Provider<BenchmarkConfig> versionProvider) {
        this.serviceStateProvider = serviceStateProvider;
        this.transformerProvider = transformerProvider;
        this.reflectorProvider = reflectorProvider;
        this.storeProvider = storeProvider;
        this.comparatorProvider = comparatorProvider;
        this.versionProvider = versionProvider;
    }

    public static TelephonySignalsFactory create(Provider<ServiceStateSource> serviceStateProvider, Provider<LiveDataTransformer> transformerProvider, Provider<Accessor> reflectorProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> comparatorProvider, Provider<BenchmarkConfig> versionProvider) {
        return new TelephonySignalsFactory(serviceStateProvider, transformerProvider, reflectorProvider, storeProvider, comparatorProvider, versionProvider);
    }

    /**
     * Calling this directly has the same store side effects as get(), because the TelephonySignals
     * constructor does the registration.
     */
    public static TelephonySignals newInstance(ServiceStateSource serviceState, LiveDataTransformer transformer, Accessor reflector, SignalStore store, ResultEvaluator comparator, BenchmarkConfig version) {
        return new TelephonySignals(serviceState, transformer, reflector, store, comparator, version);
    }

    @Override
    public TelephonySignals get() {
        return newInstance(serviceStateProvider.get(), transformerProvider.get(), reflectorProvider.get(), storeProvider.get(), comparatorProvider.get(), versionProvider.get());
    }
}
