package app.latency;

/**
 * Interface to delegate the results of a task.
 */
public interface ResultCallback<T extends LifecycleTask> extends app.task.core.TaskRunner<T> {

    /**
     * Sets the results of the provided task.
     *
     * @param task T The task.
     */
    public void onResult(T task);

}
