package o.a.b.livedata;

import f.a.c_2;

import h.a.a;

import pl.rendator.rfcore.scheduler.TaskScheduler;

/**
 * Provider that builds a new MainThreadDispatcher on each get, with the scheduler from its
 * provider.
 */
public final class MainThreadDispatcherFactory implements c_2<MainThreadDispatcher> {
  private final a<TaskScheduler> schedulerProvider;

  public MainThreadDispatcherFactory(a<TaskScheduler> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  public static MainThreadDispatcherFactory create(a<TaskScheduler> schedulerProvider) {
    return new MainThreadDispatcherFactory(schedulerProvider);
  }

  public static MainThreadDispatcher newInstance(TaskScheduler scheduler) {
    return new MainThreadDispatcher(scheduler);
  }

  @Override
  public MainThreadDispatcher get() {
    // No caching: each call returns a distinct instance.
    return newInstance(schedulerProvider.get());
  }
}
