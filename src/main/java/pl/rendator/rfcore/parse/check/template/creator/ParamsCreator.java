/*
 * Wraps a creator so that every test it returns carries the same TestParams. It also hands itself
 * to Attachable tests, so tests they create later get the same params.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;

public class ParamsCreator<T extends NetworkTest<? extends NamedTask>> extends DelegatingCreator<T> {

    private final TestParams params;

    public ParamsCreator(final TestParams params,
                         final Creator<T> delegate) {
        super(delegate);
        this.params = params;
    }

    @Override
    public T create(final TestType type) {
        final T test = super.create(type);
        // The delegate must return a test for this type, because the result is used without a null
        // check.
        test.setParams(params);

        if (test instanceof Attachable) {
            @SuppressWarnings("unchecked")
            final Attachable<T> chainable = (Attachable<T>) test;
            chainable.attach(this);
        }

        return test;
    }
}
