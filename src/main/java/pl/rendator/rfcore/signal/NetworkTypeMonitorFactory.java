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
    private final Provider<TelephonySignalProvider> managerProvider;

    private final Provider<SignalStore> storeProvider;

    private final Provider<ResultEvaluator> sourceProvider;

    private final Provider<CellsProvider> serviceProvider;

    private final Provider<MainThreadDispatcher> networkProvider;

    private final Provider<LiveDataTransformer> registryProvider;

    /**
     * Providers are stored unresolved; none is called until get(), so building the factory creates
     * no dependencies.
     */
    public NetworkTypeMonitorFactory(Provider<TelephonySignalProvider> managerProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> sourceProvider, Provider<CellsProvider> serviceProvider, Provider<MainThreadDispatcher> networkProvider, Provider<LiveDataTransformer> registryProvider) {
        this.managerProvider = managerProvider;
        this.storeProvider = storeProvider;
        this.sourceProvider = sourceProvider;
        this.serviceProvider = serviceProvider;
        this.networkProvider = networkProvider;
        this.registryProvider = registryProvider;
    }

    public static NetworkTypeMonitorFactory create(Provider<TelephonySignalProvider> managerProvider, Provider<SignalStore> storeProvider, Provider<ResultEvaluator> sourceProvider, Provider<CellsProvider> serviceProvider, Provider<MainThreadDispatcher> networkProvider, Provider<LiveDataTransformer> registryProvider) {
        return new NetworkTypeMonitorFactory(managerProvider, storeProvider, sourceProvider, serviceProvider, networkProvider, registryProvider);
    }

    /**
     * Argument order must match the NetworkTypeMonitor constructor exactly, since the parameters are
     * passed positionally.
     */
    public static NetworkTypeMonitor newInstance(TelephonySignalProvider manager, SignalStore store, ResultEvaluator source, CellsProvider service, MainThreadDispatcher network, LiveDataTransformer registry) {
        return new NetworkTypeMonitor(manager, store, source, service, network, registry);
    }

    /**
     * Each call resolves all six providers afresh and constructs a separate NetworkTypeMonitor.
     */
    @Override
    public NetworkTypeMonitor get() {
        return newInstance(managerProvider.get(), storeProvider.get(), sourceProvider.get(), serviceProvider.get(), networkProvider.get(), registryProvider.get());
    }
}
