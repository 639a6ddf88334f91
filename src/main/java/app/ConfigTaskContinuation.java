package app;

import bolts.Continuation;
import bolts.Task;

public final class ConfigTaskContinuation implements Continuation {
    public final EventReporter loader;
    public final String key;

    public ConfigTaskContinuation(EventReporter aThis, String aSuccess) {
        // The reporter and key are stored so the result can be matched to the key once the task
        // finishes.
        this.loader = aThis;
        this.key = aSuccess;
    }

    @Override
    public final Object then(final Task task) {
        final EventReporter reporter = this.loader;
        final String str = this.key;
        // Always returns null, so a task chained after this one gets no result.
        reporter.handleResult(str, task);
        return null;
    }
}
