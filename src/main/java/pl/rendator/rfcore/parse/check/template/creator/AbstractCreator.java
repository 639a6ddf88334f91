/*
 * Abstract iterator base for network tests whose count is derived from the current position
 * instead of being fixed.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import template.iterator.IndexedIterator;
import app.latency.NamedTask;

public abstract class AbstractCreator<T extends NetworkTest<? extends NamedTask>> extends IndexedIterator<T> {

    @Override
    protected int count() {
        // Always two more than the current index: 0 gives 2 and 3 gives 5, so the count grows as
        // the index advances.
        return currentIndex() + 2;
    }
}
