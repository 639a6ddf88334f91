/*
 * A Bolts continuation that gives a finished task to its ConfigManager's handleInstallationResult
 * and returns null.
 */
package app;

import bolts.Continuation;
import bolts.Task;

public final class SyncTaskContinuation implements Continuation {
    public final ConfigManager owner;

    public SyncTaskContinuation(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(final Task task) {
        this.owner.handleInstallationResult(task);
        return null;
    }
}
