/*
 * Dagger factory for TestFactory. get pulls a ConfigManager, SignalMonitor and SignalStore from
 * the three providers and builds a new TestFactory on every call, with no caching. The static
 * create and newInstance wrap the two constructors so callers need not use them directly.
 */
package app.benchmark.tests.config;

import app.ConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;

public final class TestFactoryFactory implements Factory<TestFactory> {
    private final Provider<ConfigManager> configProvider;
    private final Provider<SignalMonitor> signalProvider;
    private final Provider<SignalStore> storeProvider;

    public TestFactoryFactory(Provider<ConfigManager> configProvider,
                              Provider<SignalMonitor> signalProvider,
                              Provider<SignalStore> storeProvider) {
        this.configProvider = configProvider;
        this.signalProvider = signalProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public TestFactory get() {
        // Providers are consulted at each get, not at construction, so each TestFactory gets
        // whatever instances they supply at that moment.
        return newInstance(configProvider.get(), signalProvider.get(), storeProvider.get());
    }

    public static TestFactoryFactory create(Provider<ConfigManager> configProvider,
                                            Provider<SignalMonitor> signalProvider,
                                            Provider<SignalStore> storeProvider) {
        return new TestFactoryFactory(configProvider, signalProvider, storeProvider);
    }

    public static TestFactory newInstance(ConfigManager configProvider, SignalMonitor signalProvider,
                                          SignalStore storeProvider) {
        return new TestFactory(configProvider, signalProvider, storeProvider);
    }
}
