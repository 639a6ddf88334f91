/*
 * Runs a warm-up download before each network test. start launches a WarmUpTest through the parent
 * runner. When that warm-up reports DONE, the real test is started with the caller's listener; if
 * stop was called meanwhile, the caller only receives CANCEL. The stopped flag is the only state
 * shared between stop and the warm-up callback.
 */
package app.benchmark.tests;

import app.ConfigManager;
import app.latency.ResultCallback;
import app.latency.NamedTask;
import app.log.AppLog;
import app.parse.ParseHelper;
import app.task.core.TaskRunner;
import app.task.core.TaskRunner.Listener;

public class WarmUpRunner extends ForwardingListener {

    public static final String TAG = "v";

    /**
     * Set by stop and cleared at each start. It is volatile so the write is visible to the warm-up
     * callback on whichever thread delivers it.
     */
    private volatile boolean stopped;

    public WarmUpRunner(ResultCallback<NetworkTest<? extends NamedTask>> callback) {
        super(callback);
    }

    private boolean shouldSkip() {
        return false;
    }

    private void onWarmUpEvent(final Listener listener, final NetworkTest test,
                               TaskRunner.TaskEvent event, WarmUpTest warmUp) {
        switch (event) {
            case STARTED:
                AppLog.debug(TAG, "Warm up started");
                break;
            case FINISHED:
                AppLog.debug(TAG, "Warm up finished: " + warmUp.isSuccess());
                break;
            case DONE:
                // Only DONE hands over to the real test. A stop during warm-up turns the pending
                // test into a CANCEL for the caller instead of starting it.
                if (stopped) {
                    if (listener != null) {
                        listener.onEvent(TaskRunner.TaskEvent.CANCEL, test);
                    }
                } else {
                    // resume normal progress
                    super.start(test, listener);
                }
                break;
        }
    }

    private boolean runWarmUp(final Listener<WarmUpTest> listener) {
        final ConfigManager.SessionState state = ConfigManager.getInstance().getState();

        final WarmUpTest warmUp = ParseHelper.newWarmUpTest();
        warmUp.setUrl(state.getWarmUpUrl());

        return super.start(warmUp, listener);
    }

    @Override
    public <W extends NetworkTest<? extends NamedTask>> boolean start(W test, Listener<W> listener) {
        // A busy runner refuses the request, and neither the warm-up nor the test runs.
        if (!isIdle()) {
            return false;
        }

        // shouldSkip returns false, so the warm-up branch is the one taken.
        if (shouldSkip()) {
            return super.start(test, listener);
        } else {
            stopped = false;
            return runWarmUp((event, state) -> {
                onWarmUpEvent(listener, test, event, state);
            });
        }
    }

    @Override
    public void stop() {
        stopped = true;
        super.stop();
    }
}
