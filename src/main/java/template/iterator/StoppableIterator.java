package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

/**
 * Iterator that can be stopped.
 *
 * @param <T>
 */
public abstract class StoppableIterator<T extends NetworkTest<? extends NamedTask>> implements ProgressIterator<T> {

    /**
     * Volatile so that stop() called from another thread is seen by the thread looping on
     * hasNext().
     */
    private volatile boolean stopped = false;

    protected abstract boolean hasRemaining();

    /**
     * True when there are still tests to run.
     */
    @Override
    public final boolean hasNext() {
        // Once stopped, hasNext() stays false regardless of how many tests remain.
        return !stopped && hasRemaining();
    }

    /**
     * Stops iteration so that further calls to {@link #hasNext()} will return {@code false}.
     */
    @Override
    public void stop() {
        stopped = true;
    }

}
