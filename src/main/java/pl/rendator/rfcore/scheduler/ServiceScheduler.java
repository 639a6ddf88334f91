package pl.rendator.rfcore.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * TaskScheduler built from a Context: each post becomes a CoroutineScheduledTask entry that runs
 * on the context's main looper when due; remove drops every pending entry of that callback.
 */
public class ServiceScheduler implements TaskScheduler {

    private final Handler handler;
    private final Set<CoroutineScheduledTask> tasks = new HashSet<>();

    public ServiceScheduler(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public synchronized void remove(Runnable callback) {
        Iterator<CoroutineScheduledTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            CoroutineScheduledTask task = iterator.next();
            if (task.getTask() == callback) {
                handler.removeCallbacksAndMessages(task);
                iterator.remove();
            }
        }
    }

    @Override
    public void post(Runnable callback) {
        postDelayed(0, callback);
    }

    @Override
    public synchronized void postDelayed(long delay, Runnable callback) {
        long time = SystemClock.uptimeMillis() + delay;
        CoroutineScheduledTask task = new CoroutineScheduledTask(time, callback, 0, 4, null);
        tasks.add(task);
        handler.postAtTime(() -> {
            if (take(task)) {
                callback.run();
            }
        }, task, time);
    }

    private synchronized boolean take(CoroutineScheduledTask task) {
        return tasks.remove(task);
    }
}
