/*
 * Adapts a Bolts continuation so that a finished task is passed to the processor, together with
 * the model, listener and stage given at construction.
 */
package app.benchmark.tests;

import app.task.core.TaskRunner;
import bolts.Continuation;
import bolts.Task;

/**
 * Passes the finished task on to the processor.
 */
public final class TaskContinuation implements Continuation {
    public final AsyncTest processor;
    public final Targeted model;
    public final TaskRunner.Listener callback;
    public final NetworkTest stage;

    public TaskContinuation(AsyncTest processor, Targeted model, TaskRunner.Listener callback, NetworkTest stage) {
        this.processor = processor;
        this.model = model;
        this.callback = callback;
        this.stage = stage;
    }

    @Override
    public final Object then(Task task) {
        processor.onTaskComplete(model, callback, stage, task);
        // Always returns null, so a task chained after this one gets no result from it.
        return null;
    }
}
