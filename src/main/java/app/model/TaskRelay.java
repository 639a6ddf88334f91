package app.model;

import bolts.Continuation;
import bolts.Task;

/**
 * Continuation that ignores the task it follows and hands back the task it was made with, so the
 * caller still sees the original fault after the logout in between.
 */
public final class TaskRelay<T> implements Continuation<Void, Task<T>> {

    private final Task<T> original;

    public TaskRelay(Task<T> original) {
        this.original = original;
    }

    @Override
    public Task<T> then(Task<Void> task) {
        return original;
    }
}
