package app.model;

import bolts.Continuation;
import bolts.Task;

/**
 * Continuation that hands a finished task to its {@link ParseRepository}.
 */
public final class TaskContinuation implements Continuation {

    public final ParseRepository owner;

    public TaskContinuation(ParseRepository owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(Task task) {
        owner.resetUser(task);
        return null;
    }

}
