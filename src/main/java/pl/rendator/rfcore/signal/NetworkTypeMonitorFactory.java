/*
 * Supplies NetworkTypeMonitor objects through Dagger by holding six Providers and resolving them
 * only when get() is called. get() pulls one value from each provider and passes them to
 * newInstance, which calls the monitor constructor. create() is a static alternative to the
 * constructor and takes the same arguments in the same order. The factory keeps no state besides
 * the providers, so whether two monitors share a dependency depends only on how each provider is
 * bound.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import app.rating.ResultEvaluator;

import pl.rendator.rfcore.signal.cells.provider.CellsProvider;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Dagger factory for NetworkTypeMonitor; each get() builds a new instance rather than caching one.
 */
public final class NetworkTypeMonitorFactory implements Factory<NetworkTypeMonitor> {
    /**
     * Each field holds a Provider rather than the dependency itself. The value is fetched at get()
     * time, not when the factory is built.
     */
    private final Provider<TelephonySignalProvider> telephonyProvider;

    private final Provider<SignalStore> storeProvider;

    private final Provider<ResultEvaluator> evaluatorProvider;

    private final Provider<CellsProvider> cellsProvider;

    private final Provider<MainThreadDispatcher> dispatcherProvider;

    private final Provider<LiveDataTransformer> transformerProvider;

    /**
     * Only stores the providers and calls none of them, so building the factory creates no
     * dependencies. A null provider would only fail later, inside get().
     */
    public NetworkTypeMonitorFactory(Provider<TelephonySignalProvider> telephonyProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> evaluatorProvider, Provider<CellsProvider> cellsProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformer> transformerProvider) {
        this.telephonyProvider = telephonyProvider;
        this.storeProvider = storeProvider;
        this.evaluatorProvider = evaluatorProvider;
        this.cellsProvider = cellsProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformerProvider = transformerProvider;
    }

    /**
     * Static wrapper equivalent to the constructor, with identical parameter order.
     */
    public static NetworkTypeMonitorFactory create(Provider<TelephonySignalProvider> telephonyProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> evaluatorProvider, Provider<CellsProvider> cellsProvider, Provider<MainThreadDispatcher> dispatcherProvider, Provider<LiveDataTransformer> transformerProvider) {
        return new NetworkTypeMonitorFactory(telephonyProvider, storeProvider, evaluatorProvider, cellsProvider, dispatcherProvider, transformerProvider);
    }

    /**
     * Argument order must match the NetworkTypeMonitor constructor exactly, since the parameters are
     * passed positionally.
     */
    public static NetworkTypeMonitor newInstance(TelephonySignalProvider telephony, SignalStore store, ResultEvaluator evaluator, CellsProvider cells, MainThreadDispatcher dispatcher, LiveDataTransformer transformer) {
        return new NetworkTypeMonitor(telephony, store, evaluator, cells, dispatcher, transformer);
    }

    /**
     * Each call resolves all six providers afresh and constructs a separate NetworkTypeMonitor.
     */
    @Override
    public NetworkTypeMonitor get() {
        return newInstance(telephonyProvider.get(), storeProvider.get(), evaluatorProvider.get(), cellsProvider.get(), dispatcherProvider.get(), transformerProvider.get());
    }
}
