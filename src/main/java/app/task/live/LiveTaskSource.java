/*
 * Turns a TestManager and the app's history registry into the four LiveData streams of
 * TaskLiveSource. The status and event streams are read from the manager on each call, so they
 * follow whatever the manager returns. The progress and queue streams are fetched once in the
 * constructor from the histories registered for CompositeTest and LatencyTest, so ConfigManager's
 * state must be ready before construction.
 */
package app.task.live;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import app.ConfigManager;
import app.Registry;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.latency.manager.TestManager;
import app.query.History;
import app.task.core.TaskRunner;

public class LiveTaskSource implements
        TaskLiveSource {

    private final TestManager source;
    private final LiveData<CompositeTest> activeTaskData;
    private final LiveData<LatencyTest> activeQueueData;

    public LiveTaskSource(TestManager source) {
        this.source = source;
        // The registry is looked up by test class, and each History's LiveData is captured here,
        // so later calls return these same instances.
        Registry registry = ConfigManager.getInstance().getState().getHandlers();
        final History<CompositeTest> compositeHistory = registry.get(CompositeTest.class);
        final History<LatencyTest> latencyHistory = registry.get(LatencyTest.class);
        this.activeTaskData = compositeHistory.getLiveData();
        this.activeQueueData = latencyHistory.getLiveData();
    }

    @Override
    public LiveData<NetworkTest<? extends NamedTask>> getTaskData() {
        return this.source.getTestStatus();
    }

    @Override
    public LiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> getTaskResultData() {
        return this.source.getTestEvents();
    }

    @Override
    public LiveData<CompositeTest> getProgressData() {
        return this.activeTaskData;
    }

    @Override
    public LiveData<LatencyTest> getQueueData() {
        return this.activeQueueData;
    }
}
