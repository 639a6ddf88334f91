/*
 * Continuation that hands the finished alive task to LiveController.onTaskDone and returns null,
 * whether the task succeeded or failed.
 */
package app.live;

import bolts.Continuation;
import bolts.Task;

public final class TaskContinuation implements Continuation {
    public final LiveController owner;

    public TaskContinuation(LiveController liveController) {
        this.owner = liveController;
    }

    @Override
    public final Object then(Task task) {
        this.owner.onTaskDone(task);
        return null;
    }
}
