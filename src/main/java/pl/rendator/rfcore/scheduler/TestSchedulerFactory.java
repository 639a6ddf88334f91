package pl.rendator.rfcore.scheduler;

import f.a.c_2;

import h.a.a;

import o.a.b.p0.tests.config.TestFactory;
import app.latency.manager.TestManager;
import o.a.b.livedata.MainThreadDispatcher;
import org.app.core.location.LocationTracker;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Provider that builds a TestScheduler from the eight injected providers, asking each for its
 * value on every get() call.
 */
public final class TestSchedulerFactory implements c_2<TestScheduler> {
  private final a<TestManager> testManagerProvider;

  private final a<c.l.a.a> localBroadcastManagerProvider;

  private final a<LocationTracker> locationLibraryProvider;

  private final a<TaskScheduler> schedulerProvider;

  private final a<TestFactory> templateManagerProvider;

  private final a<MainThreadDispatcher> liveDataHelperProvider;

  private final a<SignalStore> signalStoreProvider;

  private final a<ScheduleStore> testScheduleStoreProvider;

  public TestSchedulerFactory(
      a<TestManager> testManagerProvider,
      a<c.l.a.a> localBroadcastManagerProvider,
      a<LocationTracker> locationLibraryProvider,
      a<TaskScheduler> schedulerProvider,
      a<TestFactory> templateManagerProvider,
      a<MainThreadDispatcher> liveDataHelperProvider,
      a<SignalStore> signalStoreProvider,
      a<ScheduleStore> testScheduleStoreProvider) {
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
    // Each call builds a new scheduler, which registers its state signal and posts INIT again;
    // sharing one instance needs a scope outside this class.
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

  public static TestSchedulerFactory create(
      a<TestManager> testManagerProvider,
      a<c.l.a.a> localBroadcastManagerProvider,
      a<LocationTracker> locationLibraryProvider,
      a<TaskScheduler> schedulerProvider,
      a<TestFactory> templateManagerProvider,
      a<MainThreadDispatcher> liveDataHelperProvider,
      a<SignalStore> signalStoreProvider,
      a<ScheduleStore> testScheduleStoreProvider) {
    return new TestSchedulerFactory(testManagerProvider, localBroadcastManagerProvider, locationLibraryProvider, schedulerProvider, templateManagerProvider, liveDataHelperProvider, signalStoreProvider, testScheduleStoreProvider);
  }

  /**
   * Argument order must match the TestScheduler constructor; both scheduler and templates are
   * passed straight through.
   */
  public static TestScheduler newInstance(
      TestManager testManager,
      c.l.a.a localBroadcastManager,
      LocationTracker locationLibrary,
      TaskScheduler scheduler,
      TestFactory templateManager,
      MainThreadDispatcher liveDataHelper,
      SignalStore signalStore,
      ScheduleStore testScheduleStore) {
    return new TestScheduler(testManager, localBroadcastManager, locationLibrary, scheduler, templateManager, liveDataHelper, signalStore, testScheduleStore);
  }
}
