package app.latency;

/**
 * A task that reports whether it succeeded and, when it did not, its error message.
 */
public interface NamedTask extends LifecycleTask {
    String getErrorMessage();

    boolean isSuccessful();
}
