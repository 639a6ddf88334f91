package app;

import app.model.Device;
import bolts.Continuation;
import bolts.Task;

public final class InitTaskContinuation implements Continuation {
    public final Device owner;

    public InitTaskContinuation(Device aThis) {
        this.owner = aThis;
    }

    @Override
    public final Object then(final Task task) {
        // Hands the finished task to ConfigManager together with the device this continuation was
        // created for.
        final Device device = this.owner;
        ConfigManager.onDeviceSaved(device, task);
        // The result is not used, so the continuation always yields null.
        return null;
    }
}
