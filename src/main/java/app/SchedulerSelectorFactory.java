/*
 * Supplies the TaskScheduler chosen by SchedulerModule.selectScheduler. Each get reads a fresh
 * BenchmarkConfig from its provider, while the scheduler providers are passed on unresolved. As a
 * result, only the one selectScheduler picks gets instantiated. A null choice fails with a
 * NullPointerException from checkNotNullFromProvides.
 */
package app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.ServiceScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;

public final class SchedulerSelectorFactory implements Factory<TaskScheduler> {
  /**
   * Held as providers so nothing is resolved until get runs.
   */
  private final Provider<BenchmarkConfig> configProvider;
  private final Provider<LoopingScheduler> loopingSchedulerProvider;
  private final Provider<ServiceScheduler> handlerSchedulerProvider;
  private final Provider<TaskScheduler> threadSchedulerProvider;
  private final SchedulerModule module;

  public SchedulerSelectorFactory(
        SchedulerModule module,
        Provider<BenchmarkConfig> configProvider,
        Provider<LoopingScheduler> loopingSchedulerProvider,
        Provider<ServiceScheduler> handlerSchedulerProvider,
        Provider<TaskScheduler> threadSchedulerProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.loopingSchedulerProvider = loopingSchedulerProvider;
    this.handlerSchedulerProvider = handlerSchedulerProvider;
    this.threadSchedulerProvider = threadSchedulerProvider;
  }

  /**
   * Equivalent to the constructor; the arguments are stored without checks.
   */
  public static SchedulerSelectorFactory create(
        SchedulerModule module,
        Provider<BenchmarkConfig> configProvider,
        Provider<LoopingScheduler> loopingSchedulerProvider,
        Provider<ServiceScheduler> handlerSchedulerProvider,
        Provider<TaskScheduler> threadSchedulerProvider) {
    return new SchedulerSelectorFactory(
        module, configProvider, loopingSchedulerProvider, handlerSchedulerProvider, threadSchedulerProvider);
  }

  /**
   * Takes an already resolved config but unresolved scheduler providers, matching the parameters
   * of selectScheduler.
   */
  public static TaskScheduler provideScheduler(
        SchedulerModule instance,
        BenchmarkConfig config,
        Provider<LoopingScheduler> loopingSchedulerProvider,
        Provider<ServiceScheduler> handlerSchedulerProvider,
        Provider<TaskScheduler> threadSchedulerProvider) {
    return Preconditions.checkNotNullFromProvides(
        instance
            .selectScheduler(
                config, loopingSchedulerProvider, handlerSchedulerProvider, threadSchedulerProvider));
  }

  /**
   * Caches nothing: every call rereads the config and repeats the selection with it.
   */
  @Override
  public TaskScheduler get() {
    return provideScheduler(
        module,
        configProvider.get(),
        loopingSchedulerProvider,
        handlerSchedulerProvider,
        threadSchedulerProvider);
  }
}
