/*
 * Supplies TestScheduler instances to Dagger. get resolves all eight providers and passes the
 * results to newInstance, which calls the TestScheduler constructor, while create builds the
 * factory itself. Because every get constructs a new scheduler, each call also registers a state
 * signal and posts INIT.
 */
package pl.rendator.rfcore.scheduler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.benchmark.tests.config.TestFactory;
import app.latency.manager.TestManager;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationTracker;

import pl.rendator.rfcore.signal.SignalStore;

public final class TestSchedulerFactory implements Factory<TestScheduler> {
  /**
   * One provider per TestScheduler constructor argument, left unresolved until get runs.
   */
  private final Provider<TestManager> testManagerProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private final Provider<LocationTracker> locationLibraryProvider;

  private final Provider<TaskScheduler> schedulerProvider;

  private final Provider<TestFactory> templateManagerProvider;

  private final Provider<MainThreadDispatcher> liveDataHelperProvider;

  private final Provider<SignalStore> signalStoreProvider;

  private final Provider<ScheduleStore> testScheduleStoreProvider;

  public TestSchedulerFactory(
      Provider<TestManager> testManagerProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<LocationTracker> locationLibraryProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<TestFactory> templateManagerProvider,
      Provider<MainThreadDispatcher> liveDataHelperProvider,
      Provider<SignalStore> signalStoreProvider,
      Provider<ScheduleStore> testScheduleStoreProvider) {
    this.testManagerProvider = testManagerProvider;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
    this.locationLibraryProvider = locationLibraryProvider;
    this.schedulerProvider = schedulerProvider;
    this.templateManagerProvider = templateManagerProvider;
    this.liveDataHelperProvider = liveDataHelperProvider;
    this.signalStoreProvider = signalStoreProvider;
    this.testScheduleStoreProvider = testScheduleStoreProvider;
  }

  @Override
  public TestScheduler get() {
    // Each provider is asked for a value on every call, so dependencies bound without a scope are
    // created anew as well.
    return newInstance(
        testManagerProvider.get(),
        localBroadcastManagerProvider.get(),
        locationLibraryProvider.get(),
        schedulerProvider.get(),
        templateManagerProvider.get(),
        liveDataHelperProvider.get(),
        signalStoreProvider.get(),
        testScheduleStoreProvider.get());
  }

  /**
   * Static shortcut equivalent to calling the constructor.
   */
  public static TestSchedulerFactory create(
      Provider<TestManager> testManagerProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<LocationTracker> locationLibraryProvider,
      Provider<TaskScheduler> schedulerProvider,
      Provider<TestFactory> templateManagerProvider,
      Provider<MainThreadDispatcher> liveDataHelperProvider,
      Provider<SignalStore> signalStoreProvider,
      Provider<ScheduleStore> testScheduleStoreProvider) {
    return new TestSchedulerFactory(testManagerProvider, localBroadcastManagerProvider, locationLibraryProvider, schedulerProvider, templateManagerProvider, liveDataHelperProvider, signalStoreProvider, testScheduleStoreProvider);
  }

  /**
   * Builds a TestScheduler from already resolved dependencies with no providers involved, so the
   * constructor's signal registration and INIT post happen right here.
   */
  public static TestScheduler newInstance(
      TestManager testManager,
      LocalBroadcastManager localBroadcastManager,
      LocationTracker locationLibrary,
      TaskScheduler scheduler,
      TestFactory templateManager,
      MainThreadDispatcher liveDataHelper,
      SignalStore signalStore,
      ScheduleStore testScheduleStore) {
    return new TestScheduler(testManager, localBroadcastManager, locationLibrary, scheduler, templateManager, liveDataHelper, signalStore, testScheduleStore);
  }
}
