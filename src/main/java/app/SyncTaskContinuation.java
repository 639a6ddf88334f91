package app;

import bolts.Continuation;
import bolts.Task;

public final class SyncTaskContinuation implements Continuation {
    public final ConfigManager owner;

    public SyncTaskContinuation(ConfigManager aThis) {
        this.owner = aThis;
    }

    @Override
    public final Object then(final Task task) {
        final ConfigManager manager = this.owner;
        // Hands the finished task to the owning manager; the continuation always yields null.
        manager.handleInstallationResult(task);
        return null;
    }
}
