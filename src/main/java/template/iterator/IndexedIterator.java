package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Walks indices 0 to count()-1; the cursor starts at -1 so the first next() creates the test at
 * index 0.
 */
public abstract class IndexedIterator<T extends NetworkTest<? extends NamedTask>> extends StoppableIterator<T> {

    private int currentTest = -1;

    @Override
    public T next(Creator<T> creator) {
        // Pre-increment moves the cursor before creation, so currentIndex() during create()
        // reports the test being built.
        return createAt(creator, ++currentTest);
    }

    @Override
    protected boolean hasRemaining() {
        // The cursor points at the last created test, so one more is left while cursor+1 is below
        // count().
        return currentTest + 1 < count();
    }

    @Override
    public int progressPercent() {
        // Before the first next(), or with nothing to run, progress stays 0; this also avoids
        // dividing by zero.
        if (currentTest < 0 || count() == 0)
            return 0;
        // Counts tests already finished, not the current one: with 4 tests, at index 2 this gives
        // 100*2/4 = 50.
        return 100 * (currentTest) / count();
    }

    /**
     * Creates {@link NetworkTest test}.
     */
    protected T createAt(Creator<T> creator, int index) {
        return creator.create(testTypeAt(index));
    }

    /**
     * Current index of created {@link NetworkTest test}.
     */
    public int currentIndex() {
        return currentTest;
    }

    /**
     * Number of tests supplied by this iterator.
     */
    protected abstract int count();

    /**
     * Type of test at specified index.
     */
    protected abstract TestType testTypeAt(int index);

}
