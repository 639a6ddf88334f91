/*
 * Supplies a TaskScheduler by calling SchedulerModule.createBackgroundScheduler on every get, so
 * no instance is cached. checkNotNullFromProvides turns a null result into a NullPointerException.
 */
package app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import pl.rendator.rfcore.scheduler.TaskScheduler;

public final class HandlerSchedulerFactory implements Factory<TaskScheduler> {
  private final SchedulerModule module;

  public HandlerSchedulerFactory(SchedulerModule module) {
    this.module = module;
  }

  /**
   * Usable without a factory instance, given only the module.
   */
  public static TaskScheduler provide(SchedulerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createBackgroundScheduler());
  }

  public static HandlerSchedulerFactory create(SchedulerModule module) {
    return new HandlerSchedulerFactory(module);
  }

  @Override
  public TaskScheduler get() {
    return provide(module);
  }
}
