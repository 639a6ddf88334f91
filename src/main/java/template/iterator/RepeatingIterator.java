package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

import pl.rendator.rfcore.parse.check.template.creator.Creator;

/**
 * Repeat every {@link NetworkTest test} several times.
 *
 * @param <T>
 */
public abstract class RepeatingIterator<T extends NetworkTest<? extends NamedTask>> extends IndexedIterator<T> {

    private int remaining = 0;

    /**
     * Each index is created repeatCount times: the first through super.next, the repeats here at
     * the same index.
     */
    @Override
    public T next(Creator<T> creator) {
        // Post-decrement: a count of 2 lets two more repeats through, then drops to -1 and falls
        // to advancing.
        if (remaining-- > 0)
            return createAt(creator, currentIndex());
        // Queried before the cursor moves, for the index super.next is about to create; one run
        // happens now, so 1 is subtracted.
        remaining = repeatCount(currentIndex() + 1) - 1;
        return super.next(creator);
    }

    @Override
    public boolean hasRemaining() {
        // Pending repeats keep the iterator alive even after the last index has been reached.
        return remaining > 0 || super.hasRemaining();
    }

    /**
     * Number of times to repeat test at specified index.
     * <p>
     * Note that this method is called once for <b>every</b> test
     * even for ones that will be repeated more than once.
     */
    protected abstract int repeatCount(int index);


}
