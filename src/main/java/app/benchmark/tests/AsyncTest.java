/*
 * Starts network tests, first fetching a target for any test that implements Targeted; other tests
 * start at once through the parent. For a Targeted test, start returns true straight away and
 * hands the selector's task to a TaskContinuation. onTaskComplete forwards to finishTask, which
 * sets the target and then starts the test or, if stop ran meanwhile, reports CANCEL.
 */
package app.benchmark.tests;

import bolts.Task;

import app.latency.ResultCallback;
import app.latency.NamedTask;
import app.model.Target;
import app.parse.Bootstrap;
import app.task.core.TaskRunner;

public class AsyncTest extends ForwardingListener {
    private volatile boolean stopped;

    public AsyncTest(ResultCallback<NetworkTest<? extends NamedTask>> callback) {
        super(callback);
    }

    private Void finishTask(Targeted targeted, TaskRunner.Listener listener, NetworkTest test, Task targetTask) {
        // The target is set even when the run was stopped.
        targeted.setTarget((Target) targetTask.getResult());
        if (stopped) {
            if (listener != null) {
                listener.onEvent(TaskRunner.TaskEvent.CANCEL, test);
            }
        } else {
            super.start(test, listener);
        }
        return null;
    }

    public Void onTaskComplete(Targeted targeted, TaskRunner.Listener listener, NetworkTest test, Task task) {
        finishTask(targeted, listener, test, task);
        return null;
    }

    @Override
    public <W extends NetworkTest<? extends NamedTask>> boolean start(W test, TaskRunner.Listener<W> listener) {
        if (!(test instanceof Targeted)) {
            return super.start(test, listener);
        }
        // Reset on every start, so a stop from an earlier run cannot cancel this one.
        stopped = false;
        Targeted targeted = (Targeted) test;
        Bootstrap.instance.getTargetSelector().getBestTarget()
                .onSuccess(new TaskContinuation(this, targeted, listener, test));
        return true;
    }

    @Override
    public void stop() {
        stopped = true;
        super.stop();
    }
}
