/*
 * Builds Api30CellInfoProvider from six Providers, one per constructor argument. get() resolves
 * all of them on every call, so each call yields a separate provider with its own switchMap chain
 * and pollers.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

@SuppressWarnings("all")
public final class Api30CellInfoProviderFactory implements Factory<Api30CellInfoProvider> {
  /**
   * Context whose main executor the async fetch uses for its callbacks.
   */
  private final Provider<Context> contextProvider;

  /**
   * Source of the SignalSource stream that the built provider switches on.
   */
  private final Provider<TelephonySignalProvider> infoSourceProvider;

  /**
   * Scheduler for the built provider's delayed poll tasks.
   */
  private final Provider<TaskScheduler> schedulerProvider;

  private final Provider<MainThreadDispatcher> monitorProvider;

  private final Provider<LiveDataTransformer> observerProvider;

  /**
   * Store passed through to each poller's superclass.
   */
  private final Provider<SignalStore> storeProvider;

  /**
   * Stores the Providers without calling them; they are resolved only in get().
   */
  public Api30CellInfoProviderFactory(
      Provider<Context> contextProvider,
      Provider<TelephonySignalProvider> infoSourceProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<MainThreadDispatcher> monitorProvider,
      Provider<LiveDataTransformer> observerProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.infoSourceProvider = infoSourceProvider;
    this.schedulerProvider = schedulerProvider;
    this.monitorProvider = monitorProvider;
    this.observerProvider = observerProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * Static equivalent of the constructor, taking the same six Providers in the same order.
   */
  public static Api30CellInfoProviderFactory create(
      Provider<Context> contextProvider,
      Provider<TelephonySignalProvider> infoSourceProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<MainThreadDispatcher> monitorProvider,
      Provider<LiveDataTransformer> observerProvider,
      Provider<SignalStore> storeProvider) {
    return new Api30CellInfoProviderFactory(
        contextProvider,
        infoSourceProvider,
        schedulerProvider,
        monitorProvider,
        observerProvider,
        storeProvider);
  }

  /**
   * Direct construction from dependencies that are already resolved; get() uses it too.
   */
  public static Api30CellInfoProvider newInstance(
      Context context,
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    return new Api30CellInfoProvider(
        context, infoSourceProvider, scheduler, monitor, observer, store);
  }

  @Override
  public Api30CellInfoProvider get() {
    // Arguments are resolved in declaration order, context first and store last, and each Provider
    // is called once per get().
    return newInstance(
        contextProvider.get(),
        infoSourceProvider.get(),
        schedulerProvider.get(),
        monitorProvider.get(),
        observerProvider.get(),
        storeProvider.get());
  }
}
