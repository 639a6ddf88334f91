/*
 * Contract for a task that is started with data and a Listener, then reports its lifecycle to that
 * Listener as TaskEvent values.
 */
package app.task.core;

public interface TaskRunner<T> {

    public static enum TaskEvent {
        STARTED,

        PROGRESS,

        FINISHED,

        DONE,

        CANCEL
    }

    interface Listener<X> {
        void onEvent(TaskEvent event, X data);
    }

    <W extends T> boolean start(W data, Listener<W> listener);

    void cancel();

    boolean isIdle();

    T getResult();

    void stop();

    boolean isRunning();
}
