/*
 * Four observable streams about network tests: the current test, event and test pairs, composite
 * progress and the latency queue.
 */
package app.task.live;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.task.core.TaskRunner;

public interface TaskLiveSource {
    LiveData<NetworkTest<? extends NamedTask>> getTaskData();
    LiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> getTaskResultData();
    LiveData<CompositeTest> getProgressData();
    LiveData<LatencyTest> getQueueData();
}
