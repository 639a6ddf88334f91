package app.task.core;

import android.os.Process;

import app.log.AppLog;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs doWork on its own thread, while a monitor thread sends a PROGRESS event about once a second
 * until the work ends.
 */
public abstract class  BackgroundTask<T>
        implements
        TaskRunner<T> {

    public static final String TAG = "d";

    // Guards the idle check and the switch to running in start().
    private final Lock lock = new ReentrantLock();

    private volatile boolean running = false;

    private T result;
    private Listener listener;

    private final int workerPriority;
    private final int normalPriority;

    public BackgroundTask(boolean backgroundDefault) {
        // The worker thread's Java priority, then the Android niceness its work runs at, where a
        // lower number means a higher priority. For example, true gives the worker thread the
        // maximum priority and the work -19.
        this.workerPriority = backgroundDefault ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY;
        this.normalPriority = backgroundDefault ? Process.THREAD_PRIORITY_URGENT_AUDIO : Process.THREAD_PRIORITY_DEFAULT;
    }

    // Returns the time limit for the worker in milliseconds; 0 or less means no limit.
    protected abstract int getTimeLimitMillis(T checkResult);

    protected abstract void doWork(T checkResult);


    private void publishProgress(T result) {
        onProgress(result);
    }

    private void notifyStarted(T result) {
        onStarted(result);
    }

    private void runMonitorLoop() {
        // The monitor only polls, so it runs at background niceness.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final int timeLimitMillis = getTimeLimitMillis(this.result);

        final Thread worker;
        if (timeLimitMillis > 0) {
            worker = startTimedMonitor(timeLimitMillis);
        } else {
            worker = startWorker();
        }

        for (;;) {
            try {
                // Each join lasts at most one second, which sets the rate of PROGRESS events. An
                // interrupt also leads to a PROGRESS event.
                worker.join(1000);

                if (!worker.isAlive()) {
                    break;
                }
            } catch (InterruptedException e) {
                AppLog.error(TAG, AppLog.describeException(e));
            }

            publishProgress(result);
        }

        // finish does nothing if cancel() has already finished the task.
        finish(result);
    }

    private void runWorker() {
        Process.setThreadPriority(normalPriority);
        doWork(result);
    }

    /**
     * Used when getTimeLimitMillis is positive. It waits up to cancelTimeout milliseconds from the
     * start of the worker and then leaves it running.
     */
    private void awaitWorker(int cancelTimeout) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            final long workTimeStart = new Date().getTime();
            startWorker();

            worker.join(cancelTimeout);

            for (;;) {
                try {
                    // The elapsed-time check ends the wait even if joins are interrupted. For
                    // example, with 30000 the loop stops about 30 s after the start.
                    while (worker.isAlive() && ((new Date()).getTime() - workTimeStart) <= cancelTimeout) {
                        worker.join(5000);
                    }
                    break;

                } catch (InterruptedException e) {
                    AppLog.error(TAG, "Ignore InterruptedException while waiting for the start thread to complete");
                }
            }

            if (worker.isAlive()) {
                AppLog.error(TAG, "Task is still running after " + (cancelTimeout / 1000) + " seconds.");

                // The worker is over its time limit; interrupt it and let it go.
                worker.interrupt();
                // Clearing this field lets a later cancel() return at once instead of waiting on
                // the abandoned thread.
                worker = null;
            }
        } catch (Throwable e) {
            AppLog.errorWithThrowable(TAG, "error in executing the task. ", e);
        }
    }

    private Thread startMonitor() {
        return startThread(Thread.MIN_PRIORITY, this::runMonitorLoop);
    }

    private Thread startWorker() {
        // Start the work thread;
        final Thread thread = startThread(workerPriority, this::runWorker);
        this.worker = thread;
        this.workerCreated = true;
        return thread;
    }

    private Thread startThread(int priority, Runnable task) {
        final Thread thread = new Thread(task);
        // The group cap is raised so setPriority is not clamped below the requested value.
        thread.getThreadGroup().setMaxPriority(Thread.MAX_PRIORITY);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }

    private Thread startTimedMonitor(int cancelTimeout) {
        return startThread(Thread.MIN_PRIORITY, () -> awaitWorker(cancelTimeout));
    }

    private Thread worker;
    // Set once the worker of the current run has been assigned to the worker field.
    private volatile boolean workerCreated;
    // Set by the first finish call of the current run.
    private boolean finishing;

    @Override
    public void cancel() {
        // If the task was never started, or has already finished, cancel returns at once without
        // firing events.
        if (!this.running) {
            return;
        }

        this.stop();

        // Block until the worker thread has finished; interruptions are ignored.
        while (true) {
            // The field is read once into a local because awaitWorker may set it to null at the
            // same time.
            final boolean created = this.workerCreated;
            final Thread worker = this.worker;
            if (created && worker == null) {
                break;
            }
            try {
                if (!created) {
                    Thread.sleep(10);
                } else if (worker.isAlive()) {
                    worker.join(100);

                } else {
                    break;
                }
            } catch (InterruptedException e) {
                AppLog.error(TAG, "Ignore InterruptedException while waiting for the start thread to finish");
            }
        }

        this.finish(this.result);
    }

    @Override
    public final boolean isIdle() {
        return !this.running;
    }

    /**
     * Returns false if another start holds the lock, the task is already running, or canRun
     * rejects the input.
     */
    @Override
    public <W extends T> boolean start(W passed, Listener<W> listener) {
        // Only one caller may start the task at a time.
        if (this.lock.tryLock()) {
            try {
                if (!this.isIdle()) {
                    return false;
                }

                if (canRun(passed)) {
                    // running is set inside the lock so that at most one concurrent start can
                    // succeed.
                    this.workerCreated = false;
                    this.finishing = false;
                    this.running = true;

                } else {
                    return false;
                }
            } finally {
                this.lock.unlock();
            }
        } else {
            return false;
        }

        // These fields are set after the lock is released. STARTED is sent on the calling thread
        // before the monitor begins.
        this.result = passed;
        this.listener = listener;

        notifyStarted(passed);
        startMonitor();

        return true;
    }

    @Override
    public T getResult() {
        return this.result;
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * FINISHED is sent before the state is cleared, and DONE after, so listeners see FINISHED and
     * then DONE exactly once per run.
     */
    protected void finish(T result) {
        // Only the first call after a start finishes the task.
        synchronized (this) {
            if (!this.running || this.finishing) {
                return;
            }
            this.finishing = true;
        }
        this.onFinished(result);

        final Listener listener = this.listener;
        this.listener = null;
        this.result = null;
        // running is cleared last, so isIdle only turns true once the listener and result are
        // released.
        this.running = false;

        if (listener != null) {
            listener.onEvent(TaskEvent.DONE, result);
        }
    }

    /**
     * Subclasses can override this to reject a start; it is checked while the lock is held.
     */
    protected boolean canRun(T result) { return true; }

    protected void onFinished(T result) {
        final Listener listener = this.listener;
        if (listener != null) {
            listener.onEvent(TaskEvent.FINISHED, result);
        }
    }

    protected void onProgress(T result) {
        final Listener listener = this.listener;
        if (listener != null) {
            listener.onEvent(TaskEvent.PROGRESS, result);
        }
    }

    @Override
    public void stop() {
        // No-op
    }



    protected void onStarted(T result) {
        final Listener listener = this.listener;
        if (listener != null) {
            listener.onEvent(TaskEvent.STARTED, result);
        }
    }
}
