package app.benchmark.tests;

import app.latency.ResultCallback;
import app.benchmark.core.latency.Task2;
import app.task.core.DelegatingTask;

/**
 * Passes each finished test on to the wrapped callback.
 */
public class ForwardingListener extends DelegatingTask<ResultCallback<NetworkTest<? extends Task2>>, NetworkTest<? extends Task2>> implements ResultCallback<NetworkTest<? extends Task2>> {
	/**
	 * Every result received is forwarded unchanged to this delegate.
	 */
	public ForwardingListener(final ResultCallback<NetworkTest<? extends Task2>> delegate) {
		super(delegate);
	}

	@Override
	public void onResult(final NetworkTest<? extends Task2> task) {
		getDelegate().onResult(task);
	}
}
