/*
 * Dagger factory for LiveController. It holds a provider for each of the thirteen dependencies,
 * and on each get it resolves them all and passes them to newInstance in the constructor's
 * parameter order. Each controller registers its own broadcast receiver and LiveData observers in
 * its constructor, so two calls to get yield two controllers that both react to the same
 * broadcasts.
 */
package app.live;

import javax.inject.Provider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ConfigManager;
import app.identity.IdFetcher;
import app.latency.manager.TestManager;
import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;
import app.model.ParseRepository;
import app.benchmark.tests.config.TestFactory;

import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.service.GsmServiceConnector;
import dagger.internal.Factory;

public final class LiveControllerFactory implements Factory<LiveController> {
    private final Provider<ConfigManager> appInfoProvider;
    private final Provider<LocalBroadcastManager> broadcastManagerProvider;
    private final Provider<IdFetcher> idFetcherProvider;
    private final Provider<TestManager> deviceSessionProvider;
    private final Provider<TestFactory> commandFactoryProvider;
    private final Provider<ParseRepository> clientProvider;
    private final Provider<GsmServiceConnector> serviceBinderProvider;
    /**
     * Supplies the MainThreadDispatcher through which the controller observes LiveData.
     */
    private final Provider<MainThreadDispatcher> liveParamsProvider;
    /**
     * Supplies the TaskScheduler that posts and removes the controller's tick.
     */
    private final Provider<TaskScheduler> schedulerProvider;
    private final Provider<TestScheduler> testSchedulerProvider;
    private final Provider<SignalStore> signalStoreProvider;
    /**
     * Supplies the LiveDataTransformer that applies distinctUntilChanged to the permission stream.
     */
    private final Provider<LiveDataTransformer> permissionProvider;
    private final Provider<SignalMonitor> signalSourceProvider;

    /**
     * The parameter order here differs from the field declaration order; create, newInstance and
     * LiveController's constructor all follow this parameter order, so any new dependency must be
     * inserted at the same position in each.
     */
    public LiveControllerFactory(
            Provider<ConfigManager> appInfoProvider,
            Provider<LocalBroadcastManager> broadcastManagerProvider,
            Provider<IdFetcher> idFetcherProvider,
            Provider<TestManager> deviceSessionProvider,
            Provider<TestScheduler> testSchedulerProvider,
            Provider<SignalMonitor> signalSourceProvider,
            Provider<TestFactory> commandFactoryProvider,
            Provider<ParseRepository> clientProvider,
            Provider<GsmServiceConnector> serviceBinderProvider,
            Provider<MainThreadDispatcher> liveParamsProvider,
            Provider<TaskScheduler> schedulerProvider,
            Provider<LiveDataTransformer> permissionProvider,
            Provider<SignalStore> signalStoreProvider
    ) {
        this.appInfoProvider = appInfoProvider;
        this.broadcastManagerProvider = broadcastManagerProvider;
        this.idFetcherProvider = idFetcherProvider;
        this.deviceSessionProvider = deviceSessionProvider;
        this.testSchedulerProvider = testSchedulerProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.commandFactoryProvider = commandFactoryProvider;
        this.clientProvider = clientProvider;
        this.serviceBinderProvider = serviceBinderProvider;
        this.liveParamsProvider = liveParamsProvider;
        this.schedulerProvider = schedulerProvider;
        this.permissionProvider = permissionProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    /**
     * Builds the factory from providers without resolving any of them.
     */
    public static LiveControllerFactory create(
            Provider<ConfigManager> appInfoProvider,
            Provider<LocalBroadcastManager> broadcastManagerProvider,
            Provider<IdFetcher> idFetcherProvider,
            Provider<TestManager> deviceSessionProvider,
            Provider<TestScheduler> testSchedulerProvider,
            Provider<SignalMonitor> signalSourceProvider,
            Provider<TestFactory> commandFactoryProvider,
            Provider<ParseRepository> clientProvider,
            Provider<GsmServiceConnector> serviceBinderProvider,
            Provider<MainThreadDispatcher> liveParamsProvider,
            Provider<TaskScheduler> schedulerProvider,
            Provider<LiveDataTransformer> permissionProvider,
            Provider<SignalStore> signalStoreProvider
    ) {
        return new LiveControllerFactory(
                appInfoProvider,
                broadcastManagerProvider,
                idFetcherProvider,
                deviceSessionProvider,
                testSchedulerProvider,
                signalSourceProvider,
                commandFactoryProvider,
                clientProvider,
                serviceBinderProvider,
                liveParamsProvider,
                schedulerProvider,
                permissionProvider,
                signalStoreProvider
        );
    }

    /**
     * Builds a controller from ready instances. The controller starts listening to broadcasts and
     * observed values at this point, but its alive loop begins only when start is called.
     */
    public static LiveController newInstance(
            ConfigManager appInfo,
            LocalBroadcastManager broadcastManager,
            IdFetcher idFetcher,
            TestManager deviceSession,
            TestScheduler testScheduler,
            SignalMonitor signalSource,
            TestFactory commandFactory,
            ParseRepository client,
            GsmServiceConnector serviceBinder,
            MainThreadDispatcher liveParams,
            TaskScheduler scheduler,
            LiveDataTransformer permissionController,
            SignalStore signalStore
    ) {
        return new LiveController(
                appInfo,
                broadcastManager,
                idFetcher,
                deviceSession,
                testScheduler,
                signalSource,
                commandFactory,
                client,
                serviceBinder,
                liveParams,
                scheduler,
                permissionController,
                signalStore
        );
    }

    /**
     * Resolves every provider anew on each call, so whether dependencies are shared between
     * controllers depends on the providers passed in.
     */
    @Override
    public LiveController get() {
        return newInstance(
                appInfoProvider.get(),
                broadcastManagerProvider.get(),
                idFetcherProvider.get(),
                deviceSessionProvider.get(),
                testSchedulerProvider.get(),
                signalSourceProvider.get(),
                commandFactoryProvider.get(),
                clientProvider.get(),
                serviceBinderProvider.get(),
                liveParamsProvider.get(),
                schedulerProvider.get(),
                permissionProvider.get(),
                signalStoreProvider.get()
        );
    }
}
