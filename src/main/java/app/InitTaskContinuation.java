/*
 * A Bolts continuation that passes its Device and the finished task to the static
 * ConfigManager.onDeviceSaved and returns null.
 */
package app;

import app.model.Device;
import bolts.Continuation;
import bolts.Task;

public final class InitTaskContinuation implements Continuation {
    public final Device owner;

    public InitTaskContinuation(Device owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(final Task task) {
        ConfigManager.onDeviceSaved(this.owner, task);
        return null;
    }
}
