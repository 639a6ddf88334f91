package org.app.core.location;

import android.content.Context;

import f.a.c_2;

import h.a.a;

import o.a.b.livedata.LiveDataTransformer;
import o.a.b.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Provider that builds a new LocationTracker on each get; each instance registers its own LOCATION
 * signal and permission observer.
 */
public final class LocationTrackerFactory implements c_2<LocationTracker> {
    private final a<Context> contextProvider;

    private final a<c.l.a.a> eventBusProvider;

    private final a<SignalStore> signalStoreProvider;

    private final a<MainThreadDispatcher> dispatcherProvider;

    private final a<LiveDataTransformer> transformerProvider;

    private final a<TaskScheduler> schedulerProvider;

    public LocationTrackerFactory(a<Context> contextProvider, a<c.l.a.a> eventBusProvider,
                                  a<SignalStore> signalStoreProvider,
                                  a<MainThreadDispatcher> dispatcherProvider,
                                  a<LiveDataTransformer> transformerProvider,
                                  a<TaskScheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.eventBusProvider = eventBusProvider;
        this.signalStoreProvider = signalStoreProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.transformerProvider = transformerProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static LocationTrackerFactory create(a<Context> contextProvider,
                                                a<c.l.a.a> eventBusProvider,
                                                a<SignalStore> signalStoreProvider,
                                                a<MainThreadDispatcher> dispatcherProvider,
                                                a<LiveDataTransformer> transformerProvider,
                                                a<TaskScheduler> schedulerProvider) {
        return new LocationTrackerFactory(contextProvider, eventBusProvider, signalStoreProvider, dispatcherProvider, transformerProvider, schedulerProvider);
    }

    public static LocationTracker newInstance(Context context, c.l.a.a eventBus,
                                              SignalStore signalStore,
                                              MainThreadDispatcher dispatcher,
                                              LiveDataTransformer liveDataTransformer,
                                              TaskScheduler taskScheduler) {
        return new LocationTracker(context, eventBus, signalStore, dispatcher, liveDataTransformer, taskScheduler);
    }

    @Override
    public LocationTracker get() {
        // Every dependency is fetched anew on each get.
        return newInstance(contextProvider.get(), eventBusProvider.get(), signalStoreProvider.get(), dispatcherProvider.get(), transformerProvider.get(), schedulerProvider.get());
    }
}
