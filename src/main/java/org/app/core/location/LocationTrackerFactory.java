/*
 * Dagger factory for LocationTracker, holding one Provider per constructor argument. The
 * constructor and create only store the providers. get pulls a fresh value from each of the six
 * and builds a new tracker, and newInstance builds one from values passed in directly. Nothing is
 * cached, so each get call gives a separate tracker.
 */
package org.app.core.location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class LocationTrackerFactory implements Factory<LocationTracker> {
    private final Provider<Context> contextProvider;

    private final Provider<LocalBroadcastManager> eventBusProvider;

    private final Provider<SignalStore> signalStoreProvider;

    private final Provider<MainThreadDispatcher> dispatcherProvider;

    private final Provider<LiveDataTransformer> transformerProvider;

    private final Provider<TaskScheduler> schedulerProvider;

    public LocationTrackerFactory(Provider<Context> contextProvider, Provider<LocalBroadcastManager> eventBusProvider,
                                  Provider<SignalStore> signalStoreProvider,
                                  Provider<MainThreadDispatcher> dispatcherProvider,
                                  Provider<LiveDataTransformer> transformerProvider,
                                  Provider<TaskScheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.signalStoreProvider = signalStoreProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformerProvider = transformerProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static LocationTrackerFactory create(Provider<Context> contextProvider,
                                                Provider<LocalBroadcastManager> eventBusProvider,
                                                Provider<SignalStore> signalStoreProvider,
                                                Provider<MainThreadDispatcher> dispatcherProvider,
                                                Provider<LiveDataTransformer> transformerProvider,
                                                Provider<TaskScheduler> schedulerProvider) {
        return new LocationTrackerFactory(contextProvider, eventBusProvider, signalStoreProvider, dispatcherProvider, transformerProvider, schedulerProvider);
    }

    /**
     * Building a tracker has side effects: its constructor registers the location LiveData with
     * the SignalStore, starts observing the permission signal, fires INIT and asks the fused
     * client for the last location.
     */
    public static LocationTracker newInstance(Context context, LocalBroadcastManager eventBus,
                                              SignalStore signalStore,
                                              MainThreadDispatcher dispatcher,
                                              LiveDataTransformer liveDataTransformer,
                                              TaskScheduler taskScheduler) {
        return new LocationTracker(context, eventBus, signalStore, dispatcher, liveDataTransformer, taskScheduler);
    }

    @Override
    public LocationTracker get() {
        // Providers are read in constructor argument order; if a provider returns a shared object,
        // such as one SignalStore, each new tracker registers again with that same store.
        return newInstance(contextProvider.get(), eventBusProvider.get(), signalStoreProvider.get(), dispatcherProvider.get(), transformerProvider.get(), schedulerProvider.get());
    }
}
