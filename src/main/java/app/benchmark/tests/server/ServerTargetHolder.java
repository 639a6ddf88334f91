/*
 * Keeps a target and its server name on a Parse model as two cached fields. Whenever setTarget
 * replaces the target, the name is updated to match.
 */
package app.benchmark.tests.server;

import app.model.CachedField;
import app.model.ParseModel;
import app.model.Target;
import app.benchmark.tests.Targeted;
import app.latency.TargetSettings;

public class ServerTargetHolder implements Targeted {
    private final ParseModel owner;
    private final CachedField.StringField serverNameHolder;
    private final CachedField.TargetField targetHolder;

    public ServerTargetHolder(ParseModel owner) {
        this.owner = owner;
        serverNameHolder = new CachedField.StringField(owner, "serverName");
        targetHolder = new CachedField.TargetField(owner, "target");
    }

    @Override
    public String getServerName() {
        return serverNameHolder.getValue();
    }

    public Target getTarget() {
        return targetHolder.getValue();
    }

    public void writeTarget(TargetSettings target) {
        // Only the target's address is copied into the settings.
        target.setTarget(getTarget().getAddress());
    }

    @Override
    public boolean setTarget(Target newTarget) {
        Target lastTarget = targetHolder.getValue();
        targetHolder.setValue(newTarget);
        // The name is read back from the stored value, so it follows the target just set.
        serverNameHolder.setValue(targetHolder.getValue().getName());
        // Compares references, not equals, so an equal but distinct Target still counts as a
        // change.
        return lastTarget != newTarget;
    }
}
