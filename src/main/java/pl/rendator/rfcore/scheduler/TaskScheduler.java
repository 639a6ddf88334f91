/*
 * Minimal contract for posting, delaying and cancelling Runnables, with delays given in
 * milliseconds.
 */
package pl.rendator.rfcore.scheduler;

public interface TaskScheduler {

    void remove(Runnable callback);
    void post(Runnable callback);
    void postDelayed(long delay, Runnable callback);
}
