/*
 * Contract for a task that can be executed, polled for progress, cancelled and finished.
 */
package app.latency;

public interface LifecycleTask {
    void execute();

    int getProgress();

    void cancel();

    void finish();

    boolean isReady();
}
