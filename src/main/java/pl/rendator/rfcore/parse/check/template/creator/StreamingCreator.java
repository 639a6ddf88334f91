/*
 * Filters a delegate so that only STREAMING requests produce a test. Every other type,
 * STREAMING_PRO included, gives null without calling the delegate.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.StreamingTest;
import app.latency.NamedTask;

public class StreamingCreator extends DelegatingCreator<StreamingTest> {

    public StreamingCreator(final Creator<? extends NetworkTest<? extends NamedTask>> delegate) {
        super(delegate);
    }

    @Override
    public StreamingTest create(final TestType type) {
        if (type == TestType.STREAMING) {
            return super.create(type);
        }
        return null;
    }
}
