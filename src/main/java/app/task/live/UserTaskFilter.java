/*
 * Wraps a LiveTaskSource so that observers see only tests started by the user. Each of the four
 * source streams is mapped once in the constructor with Transformations.map, and the getters
 * return those mapped LiveData objects. A value whose originator is not user-originated is
 * replaced by null rather than dropped, so observers still get an update and must handle null.
 */
package app.task.live;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.task.core.TaskRunner;

public class UserTaskFilter implements
        TaskLiveSource {

    private final TaskLiveSource source;
    private final LiveData<NetworkTest<? extends NamedTask>> statusFiltered;
    private final LiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> resultFiltered;
    private final LiveData<CompositeTest> progressFiltered;
    private final LiveData<LatencyTest> queueFiltered;

    /**
     * Each mapping runs on every change of its source stream; for example, a background test
     * posted to the status stream reaches observers as null.
     */
    public UserTaskFilter(final LiveTaskSource source) {
        this.source = source;
        this.statusFiltered = Transformations.map(
                source.getTaskData(), this::userEntryOrNull);

        this.resultFiltered = Transformations.map(
                source.getTaskResultData(), this::userPairOrNull);

        this.progressFiltered = Transformations.map(
                source.getProgressData(), this::userProgressOrNull);

        this.queueFiltered = Transformations.map(
                source.getQueueData(), this::userQueueOrNull);
    }

    /**
     * A null pair, or a pair whose test is null, counts as not from the user.
     */
    private boolean isUserPair(Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>> pair) {
        if (pair == null) { return false; }
        return isUserEntry(pair.second);
    }

    private boolean isUserEntry(NetworkTest<?> entry) {
        // Null is rejected before the originator is asked, so a null value maps to null.
        return entry != null && entry.getTestOriginator().isUserOriginated();
    }

    /**
     * The four helpers below differ only in type so that each fits its own stream's mapping.
     */
    private NetworkTest userEntryOrNull(NetworkTest entry) {
        return !isUserEntry(entry) ? null : entry;
    }

    private Pair userPairOrNull(Pair pair) {
        return !isUserPair(pair) ? null : pair;
    }

    private CompositeTest userProgressOrNull(CompositeTest progress) {
        return !isUserEntry(progress) ? null : progress;
    }

    private LatencyTest userQueueOrNull(LatencyTest queue) {
        return !isUserEntry(queue) ? null : queue;
    }

    @Override
    public LiveData<NetworkTest<? extends NamedTask>> getTaskData() {
        return this.statusFiltered;
    }

    @Override
    public LiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> getTaskResultData() {
        return this.resultFiltered;
    }

    @Override
    public LiveData<CompositeTest> getProgressData() {
        return this.progressFiltered;
    }

    @Override
    public LiveData<LatencyTest> getQueueData() {
        return this.queueFiltered;
    }
}
