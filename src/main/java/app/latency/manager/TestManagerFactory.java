/*
 * Builds TestManager instances for dependency injection through Dagger's Factory interface. The
 * constructor only stores eight providers, and none of them is queried until get() is called.
 * get() pulls one value from each provider and passes them to newInstance, so every call yields a
 * new TestManager. create is a static shorthand for the constructor. newInstance builds a manager
 * from ready values, without providers.
 */
package app.latency.manager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.ConfigManager;
import app.model.ParseRepository;
import app.query.impl.SignalExporter;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationTracker;

import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public final class TestManagerFactory implements Factory<TestManager>
{
    /**
     * The providers follow the order of TestManager's constructor parameters, which get() and
     * newInstance pass through one to one.
     */
    private final Provider<ConfigManager> settingsProvider;
    private final Provider<androidx.localbroadcastmanager.content.LocalBroadcastManager> broadcastProvider;
    private final Provider<LocationTracker> deviceStateProvider;
    private final Provider<MainThreadDispatcher> networkProvider;
    private final Provider<SignalMonitor> signalSourceProvider;
    private final Provider<SignalExporter> zipBuilderProvider;
    private final Provider<ParseRepository> testRunnerProvider;
    private final Provider<SignalStore> signalStoreProvider;

    public TestManagerFactory(Provider<ConfigManager> settingsProvider, Provider<androidx.localbroadcastmanager.content.LocalBroadcastManager> broadcastProvider, Provider<LocationTracker> deviceStateProvider, Provider<MainThreadDispatcher> networkProvider, Provider<SignalMonitor> signalSourceProvider, Provider<SignalExporter> zipBuilderProvider, Provider<ParseRepository> testRunnerProvider, Provider<SignalStore> signalStoreProvider)
    {
        this.settingsProvider = settingsProvider;
        this.broadcastProvider = broadcastProvider;
        this.deviceStateProvider = deviceStateProvider;
        this.networkProvider = networkProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.zipBuilderProvider = zipBuilderProvider;
        this.testRunnerProvider = testRunnerProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    public static TestManagerFactory create(Provider<ConfigManager> settingsProvider, Provider<androidx.localbroadcastmanager.content.LocalBroadcastManager> broadcastProvider, Provider<LocationTracker> deviceStateProvider, Provider<MainThreadDispatcher> networkProvider, Provider<SignalMonitor> signalSourceProvider, Provider<SignalExporter> zipBuilderProvider, Provider<ParseRepository> testRunnerProvider, Provider<SignalStore> signalStoreProvider)
    {
        return new TestManagerFactory(settingsProvider, broadcastProvider, deviceStateProvider, networkProvider, signalSourceProvider, zipBuilderProvider, testRunnerProvider, signalStoreProvider);
    }

    public static TestManager newInstance(ConfigManager configManager, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, LocationTracker locationTracker, MainThreadDispatcher mainThreadDispatcher, SignalMonitor signalMonitor, SignalExporter signalExporter, ParseRepository parseRepository, SignalStore signalStore)
    {
        // Each call runs the full TestManager constructor, including building a new test chain and
        // registering a signal callback, so repeated calls create independent managers.
        return new TestManager(configManager, broadcaster, locationTracker, mainThreadDispatcher, signalMonitor, signalExporter, parseRepository, signalStore);
    }

    @Override
    public TestManager get()
    {
        // get() is called once on every provider per call. Whether managers share a dependency
        // depends on what that provider returns.
        return newInstance(this.settingsProvider.get(), this.broadcastProvider.get(), this.deviceStateProvider.get(), this.networkProvider.get(), this.signalSourceProvider.get(), this.zipBuilderProvider.get(), this.testRunnerProvider.get(), this.signalStoreProvider.get());
    }
}
