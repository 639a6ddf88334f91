/*
 * Dagger factory for MainThreadDispatcher: each get call asks the provider for a TaskScheduler and
 * wraps it in a new dispatcher, and newInstance takes the scheduler directly. Nothing is cached
 * here, so two get calls give two dispatchers.
 */
package app.livedata;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.TaskScheduler;

public final class MainThreadDispatcherFactory implements Factory<MainThreadDispatcher> {
  private final Provider<TaskScheduler> schedulerProvider;

  public MainThreadDispatcherFactory(Provider<TaskScheduler> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  public static MainThreadDispatcherFactory create(Provider<TaskScheduler> schedulerProvider) {
    return new MainThreadDispatcherFactory(schedulerProvider);
  }

  public static MainThreadDispatcher newInstance(TaskScheduler scheduler) {
    return new MainThreadDispatcher(scheduler);
  }

  @Override
  public MainThreadDispatcher get() {
    return newInstance(schedulerProvider.get());
  }
}
