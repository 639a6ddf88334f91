package app;

import pl.rendator.rfcore.scheduler.TaskScheduler;

// Provides the scheduler created by the scheduler module.
public final class SchedulerFactory implements f.a.c_2<TaskScheduler> {
    private final SchedulerModule module;

    public SchedulerFactory(SchedulerModule module) {
        this.module = module;
    }

    public static SchedulerFactory create(SchedulerModule module) {
        return new SchedulerFactory(module);
    }

    /**
     * Asks the module for its main scheduler and passes it through f.a.e_2.e before handing it
     * out.
     */
    public static TaskScheduler provideScheduler(SchedulerModule module) {
        return f.a.e_2.e(module.createMainScheduler());
    }

    @Override
    public TaskScheduler get() {
        // Every call goes through the module again, so whether instances are shared is up to the
        // module.
        return provideScheduler(module);
    }
}
