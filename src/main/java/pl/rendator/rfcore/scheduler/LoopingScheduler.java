/*
 * Runs posted Runnables at wall-clock times without a Handler, using a broadcast loop that keeps
 * re-sending itself. Tasks wait in a priority queue ordered by due time and then by creation
 * order. When the loop is idle, enqueue starts it by sending a broadcast to LoopReceiver, which
 * calls tick on a new thread. Each tick holds a partial wake lock, runs every due task, sleeps
 * half a second and broadcasts again, until a tick finds the queue empty and clears the running
 * flag. The queue and the running flag are guarded by this object's monitor.
 */
package pl.rendator.rfcore.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.PriorityQueue;

import app.log.AppLog;
import app.parse.Bootstrap;

public class LoopingScheduler implements TaskScheduler {

    private static final String LOG_TAG = LoopingScheduler.class.getSimpleName();
    private static final String WAKE_LOCK_TAG = LoopingScheduler.class.getSimpleName();
    private final Context context;
    private final PowerManager powerManager;
    /**
     * Ordered by due time in epoch milliseconds, with ties broken by System.nanoTime at creation,
     * so two posts with equal times run in the order they were made.
     */
    private final PriorityQueue<ScheduledTask> tasks;
    private PowerManager.WakeLock wakeLock;
    /**
     * True from the first enqueue until a tick sees an empty queue; it is checked and set under
     * the monitor, so a task added just after the loop stops always restarts it.
     */
    private volatile boolean running;

    public LoopingScheduler(Context context) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        running = false;

        tasks = new PriorityQueue<>(
                Comparator.comparingLong((ScheduledTask t) -> t.time)
                        .thenComparingLong(t -> t.createdAt));
    }

    private synchronized void enqueue(ScheduledTask task) {
        AppLog.debug(LOG_TAG, "Scheduling: " + task);
        tasks.add(task);
        if (!running) {
            running = true;
            kickLoop();
        }
    }

    /**
     * Runs tasks on the tick thread while holding the monitor, so enqueue and remove from other
     * threads wait until the batch is done. A task posted with no delay from inside another task
     * is due at once and runs in this same pass. Exceptions from a task are logged and do not stop
     * the remaining tasks.
     */
    private synchronized void runDueTasks() {
        while (true) {
            ScheduledTask task = tasks.peek();
            if (task != null && new Date().getTime() >= task.time) {
                tasks.poll();
                // run
                try {
                    task.task.run();
                } catch (RuntimeException e) {
                    AppLog.errorWithThrowable(LOG_TAG, "Error running: " + task, e);
                }
                AppLog.debug(LOG_TAG, "Running: " + task);
            } else {
                break;
            }
        }
    }

    private void kickLoop() {
        Intent intent = new Intent(context, LoopReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * One iteration of the broadcast-driven loop.
     */
    private void tick() {
        AppLog.debug(LOG_TAG, "Tick...");
        synchronized (this) {
            if (tasks.isEmpty()) {
                running = false;
                AppLog.debug(LOG_TAG, "No tasks - stop ticking");
                return;
            }
        }
        // The wake lock covers running the tasks, the 500 ms pause and sending the next broadcast,
        // and is released once that broadcast is out. The pause sets the polling rate: a task runs
        // up to about half a second, plus broadcast delivery time, after it falls due.
        acquireWakeLock();
        runDueTasks();
        // short pause before the next tick
        SystemClock.sleep(500);
        kickLoop();
        releaseWakeLock();
    }

    private synchronized void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (!wakeLock.isHeld()) {
            AppLog.verbose(LOG_TAG, "Trying to release not held wakelock");
            return;
        }
        try {
            wakeLock.release();
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, "Error releasing wakelock", e);
            // Dropping the reference makes the next acquire create a fresh wake lock.
            wakeLock = null;
        }
    }

    private synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            // Created on first use and reused by every later tick.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        if (wakeLock.isHeld()) {
            AppLog.verbose(LOG_TAG, "Trying to acuire already acquired wakelock");
            return;
        }
        try {
            // 60000 * 60 ms is a one-hour timeout, after which the system releases the lock even
            // if release is never reached.
            wakeLock.acquire(60000 * 60);
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, "Error acquiring wakelock", e);
        }
    }

    @Override
    public synchronized void remove(Runnable callback) {
        // remove from queue
        Iterator<ScheduledTask> tasksIterator = tasks.iterator();
        while (tasksIterator.hasNext()) {
            ScheduledTask scheduledTask = tasksIterator.next();
            // Matches by identity and removes every queued entry for this callback, not just the
            // first.
            if (scheduledTask.task == callback) {
                tasksIterator.remove();
                AppLog.debug(LOG_TAG, "Removing: " + scheduledTask);
            }
        }
    }

    @Override
    public void post(Runnable callback) {
        // Due immediately, so it runs on the next tick.
        scheduleAt(new Date().getTime(), callback);
    }

    @Override
    public void postDelayed(long delay, Runnable callback) {
        // Example: postDelayed(2000, r) at time 1,000,000 is queued for 1,002,000 and runs on the
        // first tick at or after that time.
        scheduleAt(new Date().getTime() + delay, callback);
    }

    public synchronized void scheduleAt(long time, Runnable callback) {
        enqueue(new ScheduledTask(time, callback));
    }

    public static class LoopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread(() -> {
                // Advances the loop of the scheduler held by Bootstrap.instance, on a new thread
                // so the sleep and the tasks do not run inside onReceive.
                Bootstrap.instance.getLoopingScheduler().tick();
            }).start();
        }
    }

    private static class ScheduledTask {
        public final long time;
        public final Runnable task;
        public final long createdAt;

        private ScheduledTask(long time, Runnable task) {
            this.time = time;
            this.task = task;
            createdAt = System.nanoTime();
        }

        @Override
        public String toString() {
            return "ScheduledTask{" +
                    "time=" + time +
                    ", createdAt=" + createdAt +
                    ", task=" + task +
                    '}';
        }
    }
}
