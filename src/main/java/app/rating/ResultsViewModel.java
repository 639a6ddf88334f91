/*
 * Derives UI-facing LiveData about benchmark runs from a TaskLiveSource. The task-result stream is
 * mapped to the kind of test running, and the running and best-target flags are derived from that
 * kind. activeResult follows the live task data while something runs and otherwise follows
 * latestTest, which merges two result streams by end time. The as* helpers extract a test of one
 * type from a test, from a composite, or by following getCompositeId, and toSummary gathers
 * finished measurements into a TestSummary.
 */
package app.rating;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.Date;

import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.UploadTest;
import app.latency.NamedTask;
import app.task.core.TaskRunner;
import app.task.live.TaskLiveSource;
import app.livedata.LiveDataTransformer;

public class ResultsViewModel {
    /**
     * Tag passed to transform.logged for the runningTestType stream.
     */
    private static final String TAG = "j";
    private final ResultEvaluator evaluator;
    public final LiveData<NetworkTest<? extends NamedTask>> latestTest;
    public final LiveData<Boolean> hasRunningTest;
    public final LiveData<Boolean> isBestTarget;
    public final LiveData<NetworkTest<? extends NamedTask>> activeResult;
    public final LiveData<NetworkTest.TestKind> runningTestType;

    /**
     * latestTest is assigned first because pickSource returns it, and runningTestType is set
     * before the two flags that map it.
     */
    public ResultsViewModel(TaskLiveSource viewModel, LiveDataTransformer transform, ResultEvaluator resultEvaluator) {
        this.evaluator = resultEvaluator;
        this.latestTest = mergeLatestResults(viewModel);
        // distinctUntilChanged stops observers from firing when successive task events map to the
        // same kind.
        final LiveData<NetworkTest.TestKind> raw = transform.distinctUntilChanged(Transformations.map(viewModel.getTaskResultData(), this::runningTestTypeOf));
        this.runningTestType = transform.logged(TAG, "runningTestType", raw);
        this.hasRunningTest = transform.distinctUntilChanged(Transformations.map(runningTestType, (t) -> t != NetworkTest.TestKind.UNKNOWN));
        this.isBestTarget = transform.distinctUntilChanged(Transformations.map(runningTestType, (t) -> t == NetworkTest.TestKind.BEST_TARGET));
        // A flag of true selects the live task data; false or null falls back to the most recently
        // finished result.
        this.activeResult = transform.switchMap(this.hasRunningTest, (Boolean hasRunning) -> {
            return pickSource(viewModel, hasRunning);
        });
    }

    // Emits whichever of the composite and latency results finished most recently.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private LiveData<NetworkTest<? extends NamedTask>> mergeLatestResults(TaskLiveSource viewModel) {
        MediatorLiveData result = new MediatorLiveData<NetworkTest<? extends NamedTask>>() {
            // Runs when the merged data becomes active and seeds it by choosing between the
            // current values of both sources via isNewerThan; if both are null, the value is set
            // to null.
            private void refresh() {
                NetworkTest composite = viewModel.getProgressData().getValue();
                NetworkTest latency = viewModel.getQueueData().getValue();
                setValue(isNewerThan(composite, latency) ? latency : composite);
            }

            @Override
            protected void onActive() {
                super.onActive();
                refresh();
            }
        };
        // Skips null tests and tests without an end time. A test replaces the current value only
        // if there is no current value, the current value has no end time, or the new end time is
        // strictly later, so equal end times keep the current one.
        Observer<NetworkTest> observer = test -> {
            if (test == null) return;
            Date endTime = test.getEndTime();
            if (endTime == null) return;
            NetworkTest<?> value = (NetworkTest<?>) result.getValue();
            if (value == null || value.getEndTime() == null || endTime.after(value.getEndTime())) {
                result.setValue(test);
            }
        };
        // Both sources share one observer, so the test that finished last wins whichever source
        // delivered it.
        result.addSource(viewModel.getProgressData(), observer);
        result.addSource(viewModel.getQueueData(), observer);
        return result;
    }

    /**
     * True picks the second argument. Here compositeStart holds the composite's end time. A null
     * or unfinished composite gives true, a null latency then gives false, and otherwise the
     * result is true only when latency ended strictly later.
     */
    private boolean isNewerThan(NetworkTest<?> composite, NetworkTest<?> latency) {
        if (composite == null) return true;
        Date compositeStart = composite.getEndTime();
        if (compositeStart == null) return true;
        if (latency == null) return false;
        Date latencyEnd = latency.getEndTime();
        return latencyEnd != null && latencyEnd.after(compositeStart);
    }

    /**
     * A null flag counts as not running.
     */
    private LiveData pickSource(TaskLiveSource source, Boolean hasRunningTest) {
        return hasRunningTest != null && hasRunningTest ? source.getTaskData() : latestTest;
    }

    /**
     * Otherwise it repeats the lookup on the test returned by getCompositeId, returning null once
     * that gives null.
     */
    public DownloadTest asLatency(NetworkTest<? extends NamedTask> rawTest) {
        if (rawTest == null) return null;
        if (rawTest instanceof DownloadTest) return (DownloadTest) rawTest;
        if (rawTest instanceof CompositeTest) return ((CompositeTest) rawTest).getDownload();
        else return asLatency(rawTest.getCompositeId());
    }

    public LatencyTest asDownload(NetworkTest<? extends NamedTask> rawTest) {
        if (rawTest == null) return null;
        if (rawTest instanceof LatencyTest) return (LatencyTest) rawTest;
        if (rawTest instanceof CompositeTest) return ((CompositeTest) rawTest).getLatency();
        else return asDownload(rawTest.getCompositeId());
    }

    /**
     * Only FINISHED tests contribute; the others leave their number null and their flag false. As
     * written, LatencyTest's rttAvg fills downloadSpeed, DownloadTest's speed fills latency and
     * UploadTest's speed fills uploadSpeed, and each flag is set to the negation of isSuccess, so
     * a successful test records false.
     */
    public TestSummary toSummary(NetworkTest<? extends NamedTask> test) {
        if (test == null) return TestSummary.EMPTY;
        LatencyTest latencyTest = asDownload(test);
        DownloadTest uploadTest = asLatency(test);
        UploadTest downloadTest = asUpload(test);
        TestSummary.Builder builder = new TestSummary.Builder();
        if (latencyTest != null && latencyTest.getState() == TestState.FINISHED) {
            builder.setDownloadSpeed(latencyTest.getRttAvg());
            builder.setDownloadValid(!latencyTest.isSuccess());
        }
        if (uploadTest != null && uploadTest.getState() == TestState.FINISHED) {
            builder.setLatency(uploadTest.getSpeed());
            builder.setLatencyValid(!uploadTest.isSuccess());
        }
        if (downloadTest != null && downloadTest.getState() == TestState.FINISHED) {
            builder.setUploadSpeed(downloadTest.getSpeed());
            builder.setUploadValid(!downloadTest.isSuccess());
        }
        return builder.build();
    }

    public UploadTest asUpload(NetworkTest<? extends NamedTask> rawTest) {
        if (rawTest == null) return null;
        if (rawTest instanceof UploadTest) return (UploadTest) rawTest;
        if (rawTest instanceof CompositeTest) return ((CompositeTest) rawTest).getUpload();
        else return asUpload(rawTest.getCompositeId());
    }

    /**
     * No pair, a DONE event or a CANCEL event means nothing is running; otherwise pair.second must
     * be non-null. A composite reports the kind of its current sub-test, or COMPOSITE before one
     * is set. WARM_UP is folded into BEST_TARGET, and any other kind gives UNKNOWN.
     */
    public NetworkTest.TestKind runningTestTypeOf(Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>> pair) {
        if (pair == null || evaluator.isAnyOf(pair.first, TaskRunner.TaskEvent.DONE, TaskRunner.TaskEvent.CANCEL))
            return NetworkTest.TestKind.UNKNOWN;
        NetworkTest<? extends NamedTask> second = pair.second;
        switch (second.getKind()) {
            case LATENCY:
                return NetworkTest.TestKind.LATENCY;
            case COMPOSITE:
                NetworkTest current = ((CompositeTest) second).getCurrent();
                return current == null ? NetworkTest.TestKind.COMPOSITE : current.getKind();
            case BEST_TARGET:
            case WARM_UP:
                return NetworkTest.TestKind.BEST_TARGET;
        }
        return NetworkTest.TestKind.UNKNOWN;
    }
}
