/*
 * Outer link of the test chain. Every test started through it is wrapped in a TestCallback, so the
 * manager's canStart flips to false on STARTED and back to true on DONE or CANCEL.
 */
package app.latency.manager;

import app.benchmark.tests.ForwardingListener;
import app.benchmark.tests.NetworkTest;
import app.latency.ResultCallback;
import app.latency.NamedTask;
import app.log.AppLog;
import app.task.core.TaskRunner;

class TestExecutor extends ForwardingListener {

    final TestManager manager;

    TestExecutor(TestManager manager, ResultCallback callback)
    {
        super(callback);
        this.manager = manager;
    }

    public void setWorking(boolean value)
    {
        AppLog.debug(TestManager.TAG, "Test manager working: " + value);
        // postValue delivers on the main thread later, so canStart can briefly lag the real state.
        manager.canStart.postValue(!value);
    }

    @Override
    public <W extends NetworkTest<? extends NamedTask>> boolean start(W task, TaskRunner.Listener<W> listener)
    {
        return super.start(task, new TestCallback(this, listener));
    }
}
