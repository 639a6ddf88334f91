package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

/**
 * Interface of a class which can create tests on demand.
 */
public interface Creator<T extends NetworkTest<? extends NamedTask>> {

    /**
     * May return null when the type is not supported.
     */
    T create(TestType type);
}
