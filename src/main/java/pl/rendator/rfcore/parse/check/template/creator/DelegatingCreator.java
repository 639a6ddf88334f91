/*
 * Base for creators that hand creation to another Creator and then adjust or filter the result.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

public class DelegatingCreator<T extends NetworkTest<? extends NamedTask>> implements Creator<T> {
    private final Creator<? extends NetworkTest<? extends NamedTask>> delegate;

    public DelegatingCreator(final Creator<? extends NetworkTest<? extends NamedTask>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T create(final TestType type) {
        // This cast is unchecked. Because generics are erased, a delegate that returns another
        // test class is only caught where the caller uses the result as T.
        return (T) delegate.create(type);
    }
}
