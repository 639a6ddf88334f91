/*
 * A Bolts continuation that gives a finished task, tagged with the key set at construction, to
 * EventReporter.handleResult and then returns null.
 */
package app;

import bolts.Continuation;
import bolts.Task;

public final class ConfigTaskContinuation implements Continuation {
    public final EventReporter loader;
    public final String key;

    public ConfigTaskContinuation(EventReporter loader, String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override
    public final Object then(final Task task) {
        this.loader.handleResult(this.key, task);
        return null;
    }
}
