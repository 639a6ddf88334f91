/*
 * Builds SyncCellInfoProvider from five Providers. It needs no Context because the synchronous
 * fetch uses no executor. Each get() resolves all five and returns a new provider.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

@SuppressWarnings("all")
public final class SyncCellInfoProviderFactory implements Factory<SyncCellInfoProvider> {
  /**
   * Telephony provider whose SignalSource stream drives the poller switch.
   */
  private final Provider<TelephonySignalProvider> infoSourceProvider;

  /**
   * Scheduler for the built provider's delayed poll tasks.
   */
  private final Provider<TaskScheduler> schedulerProvider;

  /**
   * The dispatcher and transformer below are passed unchanged to each poller's superclass.
   */
  private final Provider<MainThreadDispatcher> monitorProvider;

  private final Provider<LiveDataTransformer> observerProvider;

  /**
   * Store handed to every poller that the built provider creates.
   */
  private final Provider<SignalStore> storeProvider;

  /**
   * Keeps the Providers unresolved until get() is called.
   */
  public SyncCellInfoProviderFactory(
      Provider<TelephonySignalProvider> infoSourceProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<MainThreadDispatcher> monitorProvider,
      Provider<LiveDataTransformer> observerProvider,
      Provider<SignalStore> storeProvider) {
    this.infoSourceProvider = infoSourceProvider;
    this.schedulerProvider = schedulerProvider;
    this.monitorProvider = monitorProvider;
    this.observerProvider = observerProvider;
    this.storeProvider = storeProvider;
  }

  /**
   * Static equivalent of the constructor, with the same five Providers in the same order.
   */
  public static SyncCellInfoProviderFactory create(
      Provider<TelephonySignalProvider> infoSourceProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<MainThreadDispatcher> monitorProvider,
      Provider<LiveDataTransformer> observerProvider,
      Provider<SignalStore> storeProvider) {
    return new SyncCellInfoProviderFactory(
        infoSourceProvider, schedulerProvider, monitorProvider, observerProvider, storeProvider);
  }

  /**
   * Construction from resolved dependencies, shared with get().
   */
  public static SyncCellInfoProvider newInstance(
      TelephonySignalProvider infoSourceProvider,
      TaskScheduler scheduler,
      MainThreadDispatcher monitor,
      LiveDataTransformer observer,
      SignalStore store) {
    return new SyncCellInfoProvider(
        infoSourceProvider, scheduler, monitor, observer, store);
  }

  @Override
  public SyncCellInfoProvider get() {
    // Each Provider is called once per get(), in declaration order from the telephony provider to
    // the store.
    return newInstance(
        infoSourceProvider.get(),
        schedulerProvider.get(),
        monitorProvider.get(),
        observerProvider.get(),
        storeProvider.get());
  }
}
