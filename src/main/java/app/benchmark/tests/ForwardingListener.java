/*
 * Adapts a callback into a delegating task, so every finished network test handed to onResult goes
 * unchanged to the wrapped ResultCallback.
 */
package app.benchmark.tests;

import app.latency.ResultCallback;
import app.latency.NamedTask;
import app.task.core.DelegatingTask;

/**
 * Passes each finished test on to the wrapped callback.
 */
public class ForwardingListener extends DelegatingTask<ResultCallback<NetworkTest<? extends NamedTask>>, NetworkTest<? extends NamedTask>> implements ResultCallback<NetworkTest<? extends NamedTask>> {
	public ForwardingListener(final ResultCallback<NetworkTest<? extends NamedTask>> delegate) {
		super(delegate);
	}

	@Override
	public void onResult(final NetworkTest<? extends NamedTask> task) {
		getDelegate().onResult(task);
	}
}
