/*
 * Supplies ListenerSlotSource instances to dependency injection. It stores one Provider for each
 * constructor argument and calls them only in get(), which builds the object through newInstance.
 * No result is cached, so each get() produces an independent source, each with its own listener,
 * poll and permission observer.
 */
package pl.rendator.rfcore.signal.slot;

import android.content.Context;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.reflect.Accessor;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

public final class ListenerSlotSourceFactory implements Factory<ListenerSlotSource> {
  /**
   * Stored as Providers so that building the factory resolves nothing; the fields follow the
   * constructor's parameter order exactly.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LocalBroadcastManager> broadcasterProvider;

  private final Provider<SubscriptionManager> subscriptionManagerProvider;

  private final Provider<Accessor> reflectionLookupProvider;

  private final Provider<MainThreadDispatcher> dispatcherProvider;

  private final Provider<TaskScheduler> schedulerProvider;

  private final Provider<LiveDataTransformer> liveDataBridgeProvider;

  private final Provider<SignalStore> storeProvider;

  public ListenerSlotSourceFactory(
      Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> broadcasterProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<Accessor> reflectionLookupProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<LiveDataTransformer> liveDataBridgeProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.broadcasterProvider = broadcasterProvider;
    this.subscriptionManagerProvider = subscriptionManagerProvider;
    this.reflectionLookupProvider = reflectionLookupProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.schedulerProvider = schedulerProvider;
    this.liveDataBridgeProvider = liveDataBridgeProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * Resolves every provider in order and creates a new source. Construction runs the overridden
   * resolveSlotId and registers a permanent permission observer, so this call does more than
   * allocate.
   */
  @Override
  public ListenerSlotSource get() {
    return newInstance(contextProvider.get(), broadcasterProvider.get(), subscriptionManagerProvider.get(), reflectionLookupProvider.get(), dispatcherProvider.get(), schedulerProvider.get(), liveDataBridgeProvider.get(), storeProvider.get());
  }

  /**
   * Static wrapper around the constructor that keeps the providers without calling them.
   */
  public static ListenerSlotSourceFactory create(
      Provider<Context> contextProvider,
      Provider<LocalBroadcastManager> broadcasterProvider,
      Provider<SubscriptionManager> subscriptionManagerProvider,
      Provider<Accessor> reflectionLookupProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<LiveDataTransformer> liveDataBridgeProvider,
      Provider<SignalStore> storeProvider) {
    return new ListenerSlotSourceFactory(contextProvider, broadcasterProvider, subscriptionManagerProvider, reflectionLookupProvider, dispatcherProvider, schedulerProvider, liveDataBridgeProvider, storeProvider);
  }

  /**
   * Constructs a source from values that are already resolved; being in the same package gives it
   * access to the package-private constructor.
   */
  public static ListenerSlotSource newInstance(Context context, LocalBroadcastManager broadcaster,
      SubscriptionManager subscriptionManager, Accessor reflectionLookup,
      MainThreadDispatcher dispatcher, TaskScheduler scheduler,
      LiveDataTransformer liveDataBridge, SignalStore signalStore) {
    return new ListenerSlotSource(context, broadcaster, subscriptionManager, reflectionLookup, dispatcher, scheduler, liveDataBridge, signalStore);
  }
}
