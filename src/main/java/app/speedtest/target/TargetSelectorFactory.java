/*
 * Builds TargetSelector instances for dependency injection from four providers. get resolves every
 * provider on each call and passes the results through newInstance, so each call constructs a new
 * selector; create only wraps the providers. locationProvider supplies the ConfigManager and
 * settingsProvider the LocationTracker. Arguments reach the constructor in the order
 * ConfigManager, LocationTracker, TestManager, SignalMonitor.
 */
package app.speedtest.target;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.ConfigManager;
import org.app.core.location.LocationTracker;
import app.latency.manager.TestManager;

import pl.rendator.rfcore.signal.SignalMonitor;

public final class TargetSelectorFactory implements Factory<TargetSelector> {
    private final Provider<ConfigManager> locationProvider;

    private final Provider<LocationTracker> settingsProvider;

    private final Provider<TestManager> taskRunnerProvider;

    private final Provider<SignalMonitor> signalProvider;

    public TargetSelectorFactory(Provider<ConfigManager> locationProvider, Provider<LocationTracker> settingsProvider,
	    Provider<TestManager> taskRunnerProvider, Provider<SignalMonitor> signalProvider) {
	this.locationProvider = locationProvider;
	this.settingsProvider = settingsProvider;
	this.taskRunnerProvider = taskRunnerProvider;
	this.signalProvider = signalProvider;
    }

    @Override
    public TargetSelector get() {
	return newInstance(locationProvider.get(), settingsProvider.get(), taskRunnerProvider.get(),
		signalProvider.get());
    }

    public static TargetSelectorFactory create(Provider<ConfigManager> locationProvider,
	    Provider<LocationTracker> settingsProvider, Provider<TestManager> taskRunnerProvider,
	    Provider<SignalMonitor> signalProvider) {
	return new TargetSelectorFactory(locationProvider, settingsProvider, taskRunnerProvider, signalProvider);
    }

    /**
     * Lets callers that already hold the four dependencies build a selector without going through
     * providers.
     */
    public static TargetSelector newInstance(ConfigManager locationProvider, LocationTracker settingsProvider,
	    TestManager taskRunnerProvider, SignalMonitor signalProvider) {
	return new TargetSelector(locationProvider, settingsProvider, taskRunnerProvider, signalProvider);
    }

}
