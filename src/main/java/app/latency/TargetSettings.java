package app.latency;

/**
 * Interface declaring the methods used to set values on an object.
 */
public interface TargetSettings extends NamedTask {
    /**
     * Connection endpoint used by a task.
     */
    void setTarget(String target);
    void setPort(int port);
}
