/*
 * Supplies one test per element of a fixed TestType array, in array order.
 */
package template.iterator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class TestTypeArrayIterator<T extends NetworkTest<? extends NamedTask>> extends IndexedIterator<T> {

    private final TestType[] testTypes;

    public TestTypeArrayIterator(TestType[] testTypes) {
        this.testTypes = testTypes;
    }

    @Override
    protected int count() {
        return testTypes.length;
    }

    @Override
    protected TestType testTypeAt(int index) {
        // Indices outside the array map to UNKNOWN rather than throwing.
        return (index >= 0 && index < testTypes.length) ? testTypes[index]
                : TestType.UNKNOWN;
    }

}
