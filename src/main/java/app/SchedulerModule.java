/*
 * Builds the schedulers: one bound to the calling thread's Looper, one bound to the main Looper,
 * and a choice between two provided ones.
 */
package app;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import pl.rendator.rfcore.scheduler.HandlerScheduler;
import pl.rendator.rfcore.scheduler.LoopingScheduler;
import pl.rendator.rfcore.scheduler.ServiceScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;

public class SchedulerModule {

    /**
     * new Handler() uses the Looper of the thread calling this method, and Android requires that
     * thread to have one.
     */
    public TaskScheduler createBackgroundScheduler() {
        return new HandlerScheduler(new Handler());
    }

    public TaskScheduler selectScheduler(
            BenchmarkConfig config,
            javax.inject.Provider<LoopingScheduler> looper,
            javax.inject.Provider<ServiceScheduler> serviceScheduler,
            javax.inject.Provider<TaskScheduler> scheduler) {

        // Both conditions are needed, so debug on API 23 uses scheduler instead.
        if (config.debug && config.sdkVersion >= Build.VERSION_CODES.N) {
            return serviceScheduler.get();
        } else {
            return scheduler.get();
        }

    }

    public TaskScheduler createMainScheduler() {
        return new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

}
