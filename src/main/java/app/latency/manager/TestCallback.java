/*
 * Wraps a test listener so that lifecycle events toggle the executor's working flag before they
 * are passed on. STARTED marks the executor working, and DONE and CANCEL mark it idle. Any other
 * event just passes through to the wrapped listener, if one was given.
 */
package app.latency.manager;

import app.benchmark.tests.NetworkTest;
import app.log.AppLog;
import app.task.core.TaskRunner;

class TestCallback implements TaskRunner.Listener<NetworkTest>
{
    final TestExecutor executor;
    final TaskRunner.Listener listener;

    TestCallback(TestExecutor listener, TaskRunner.Listener callback)
    {
        // The first constructor argument becomes executor and the second becomes the forwarded
        // listener.
        this.executor = listener;
        this.listener = callback;
    }

    @Override
    public void onEvent(TaskRunner.TaskEvent event, NetworkTest task)
    {
        AppLog.debug(TestManager.TAG, "Callback event " + event);
        switch (event)
        {
            case STARTED:
                executor.setWorking(true);
                break;
            case DONE:
            case CANCEL:
                executor.setWorking(false);
                break;
        }

        if (this.listener != null)
        {
            this.listener.onEvent(event, task);
        }
    }
}
