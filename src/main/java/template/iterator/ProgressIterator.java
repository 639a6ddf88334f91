package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

import pl.rendator.rfcore.parse.check.template.creator.Creator;

/**
 * Iterates over {@link NetworkTest tests}.
 *
 * @param <T>
 */
public interface ProgressIterator<T extends NetworkTest<? extends NamedTask>> {

    /**
     * Returns the next test in the template.
     *
     * @param creator object that creates {@link NetworkTest test}.
     */
    T next(Creator<T> creator);

    /**
     * Returns the percent of the test template executed so far.
     */
    int progressPercent();

    /**
     * Return {@code true} if there are more tests to execute.
     */
    boolean hasNext();

    /**
     * Stops iteration so that further calls to {@link #hasNext()} will return {@code false}.
     */
    void stop();

}
