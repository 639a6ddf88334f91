package app;

import pl.rendator.rfcore.scheduler.TaskScheduler;

// Provides the scheduler created by the scheduler module.
public final class SchedulerFactory implements dagger.internal.Factory<TaskScheduler> {
    private final SchedulerModule module;

    public SchedulerFactory(SchedulerModule module) {
        this.module = module;
    }

    public static SchedulerFactory create(SchedulerModule module) {
        return new SchedulerFactory(module);
    }

    /**
     * Asks the module for its main scheduler and passes it through Preconditions.checkNotNullFromProvides before handing it
     * out.
     */
    public static TaskScheduler provideScheduler(SchedulerModule module) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createMainScheduler());
    }

    @Override
    public TaskScheduler get() {
        // Every call goes through the module again, so whether instances are shared is up to the
        // module.
        return provideScheduler(module);
    }
}
