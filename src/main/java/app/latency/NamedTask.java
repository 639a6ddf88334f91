package app.latency;

/**
 * A task that has a tag and reports whether it is running.
 */
public interface NamedTask extends LifecycleTask {
    String getTag();

    boolean isRunning();
}
