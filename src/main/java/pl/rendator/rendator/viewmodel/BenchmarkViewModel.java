/*
 * Turns the results repository into the values the benchmark screen binds to. Every measured
 * stream hangs off repository.activeResult, which is split into download, latency and upload
 * series, each mapped to a graded label. activeResult is also reduced to a TestSummary, and that
 * summary feeds the per-use-case scores. The series the graph shows comes from selectedMetricData:
 * while a test runs it follows the running test type, and otherwise it follows the user's click
 * choice. The format methods turn raw numbers into text with units and return the unknown label
 * for null.
 */
package pl.rendator.rendator.viewmodel;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.Locale;

import app.latency.manager.TestManager;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.livedata.LiveDataTransformer;
import app.rating.GradedValue;
import app.rating.ResultEvaluator;
import app.rating.ResultsViewModel;
import app.rating.ScoreCalculator;
import app.rating.TestSummary;
import app.task.live.UserTaskFilter;

import pl.rendator.rendator.R;

/**
 * @brief A ViewModel for benchmark results
 */
public class BenchmarkViewModel extends ViewModel {
    private static final String TAG = "e0";

    public final LiveData<Boolean> isRunning;
    public final LiveData<TestSummary> results;
    public final LiveData<GradedValue> latencyLabel;
    public final LiveData<GradedValue> downloadLabel;
    public final LiveData<GradedValue> uploadLabel;
    public final ResultEvaluator formatter;
    public final GraphViewModel metrics;
    public final ResultsViewModel repository;
    public final ResultScoresViewModel scores;
    private final MutableLiveData<NetworkTest.TestKind> selectedMetric;
    public final LiveData<NetworkTest.TestKind> selectedMetricData;
    public final LiveData<Boolean> latencyRunning;
    public final LiveData<Boolean> uploadRunning;
    public final LiveData<Boolean> downloadRunning;

    private final String errorLabel;
    private final String unknownLabel;
    private final String millisecondsUnit;
    private final String megabytesUnit;
    private final String kilobytesUnit;

    public BenchmarkViewModel(
        Context context,
        TestManager manager,
        final ScoreCalculator calculator,
        ResultEvaluator formatter,
        LiveDataTransformer transformer,
        UserTaskFilter taskFilter
    ) {
        // Labels and units are resolved once here, so the Context is needed only during
        // construction.
        this.unknownLabel = context.getString(R.string.converter_test_unknown);
        this.errorLabel = context.getString(R.string.converter_test_error);
        this.millisecondsUnit = context.getString(R.string.converter_latency_unit_milliseconds);
        this.megabytesUnit = context.getString(R.string.converter_speed_megabytes);
        this.kilobytesUnit = context.getString(R.string.converter_speed_kilobytes);

        this.repository = new ResultsViewModel(taskFilter, transformer, formatter);
        this.formatter = formatter;
        this.isRunning = manager.getCanStart();
        // The user's choice starts as LATENCY and changes only through the three click handlers.
        this.selectedMetric = LiveDataTransformer.just(NetworkTest.TestKind.LATENCY);
        // While hasRunningTest is true the source is the running test's type, otherwise it is the
        // user's choice; see toMetricData.
        this.selectedMetricData = transformer.switchMap(repository.hasRunningTest, this::toMetricData);

        final LiveData<NetworkTest<? extends NamedTask>> truth = repository.activeResult;

        final LiveData download = transformer.map(truth, repository::asDownload);
        this.latencyLabel = transformer.map(download, formatter::evaluateDownload);

        final LiveData latency = Transformations.map(truth, repository::asLatency);
        this.downloadLabel = Transformations.map(latency, formatter::evaluateLatency);

        final LiveData upload = Transformations.map(truth, repository::asUpload);
        this.uploadLabel = Transformations.map(upload, formatter::evaluateUpload);

        // A composite or best-target run sets all three running flags, while a single-kind run
        // sets only its own flag. The latency flag is also logged under TAG.
        this.latencyRunning = transformer.logged(TAG,
            "latencyRunning",
            Transformations.map(repository.runningTestType, (current) -> {
            return formatter.isAnyOf(current, new NetworkTest.TestKind[]{
                NetworkTest.TestKind.COMPOSITE,
                NetworkTest.TestKind.BEST_TARGET,
                NetworkTest.TestKind.LATENCY
            });
        }));

        this.downloadRunning = Transformations.map(repository.runningTestType, (current) -> {
            return formatter.isAnyOf(current, new NetworkTest.TestKind[]{
                NetworkTest.TestKind.COMPOSITE,
                NetworkTest.TestKind.BEST_TARGET,
                NetworkTest.TestKind.DOWNLOAD
            });
        });

        this.uploadRunning = Transformations.map(repository.runningTestType, (current) -> {
            return formatter.isAnyOf(current, new NetworkTest.TestKind[]{
                NetworkTest.TestKind.COMPOSITE,
                NetworkTest.TestKind.BEST_TARGET,
                NetworkTest.TestKind.UPLOAD
            });
        });

        // A null selection, or any kind other than the three handled, gives the graph a null
        // source.
        this.metrics = new GraphViewModel(transformer.switchMap(selectedMetricData, (current) -> {
            if (current == null) return null;
            switch(current) {
                case LATENCY: return download;
                case DOWNLOAD: return latency;
                case UPLOAD: return upload;
                default: return null;
            }
        }));
        // The summary and the scores are built last from the same activeResult source, so the
        // scores follow each new summary.
        this.results = Transformations.map(truth, repository::toSummary);
        this.scores = new ResultScoresViewModel(calculator, results);
    }

    /**
     * A null flag counts as not running.
     */
    private LiveData toMetricData(Boolean isRunning) {
        if (isRunning != null && isRunning.booleanValue()) {
            return repository.runningTestType;
        }

        return selectedMetric;
    }

    public String formatLatency(final Double value) {
        if (value == null) {
            return unknownLabel;
        }

        return formatMilliseconds(value) + " " + latencyUnit(value);
    }

    public String latencyUnit(final Double value) {
        if (value == null) {
            return unknownLabel;
        }

        return millisecondsUnit;
    }

    public String formatMilliseconds(final Double value) {
        if (value == null) {
            return unknownLabel;
        }

        // Divides by one million and rounds to the nearest whole number, so 12,400,000 becomes
        // "12" and 12,600,000 becomes "13".
        return Long.toString(Math.round(value / 1000000));
    }

    public String formatSpeed(final Double value) {
        if (value == null) return unknownLabel;

        return formatSpeedNumber(value) + " " + speedUnit(value);
    }

    /**
     * Gives the same result as formatSpeed for the widened value, so 5000 gives "40.00" followed
     * by the kilobytes unit.
     */
    public String formatSpeedValue(final Integer value) {
        if (value == null) return unknownLabel;

        return formatSpeedNumber(value.doubleValue()) + " " + speedUnit(value.doubleValue());
    }

    public String speedUnit(final Double kilobits) {
        if (kilobits == null) return unknownLabel;

        // The threshold is strict: 12500 still takes the kilobytes unit and 12501 the megabytes
        // unit. formatSpeedNumber uses the same cut, so the number and the unit agree.
        if (kilobits > 12500d) {
            return megabytesUnit;
        } else {
            return kilobytesUnit;
        }
    }

    public String formatSpeedNumber(final Double value) {
        if (value == null) return unknownLabel;

        // Above the cut the value is divided by 125000 and below it by 125, so 250000 gives "2.00"
        // and 12500 gives "100.00".
        if (value > 12500) {
            return String.format(Locale.US, "%.2f", value / 125000);
        } else {
            return String.format(Locale.US, "%.2f", value / 125);
        }
    }

    /**
     * While a test runs, selectedMetricData follows the running type, so a click shows only once
     * hasRunningTest turns false.
     */
    public void onDownloadClicked(View view) {
        selectedMetric.setValue(NetworkTest.TestKind.DOWNLOAD);
    }

    public void onLatencyClicked(View view) {
        selectedMetric.setValue(NetworkTest.TestKind.LATENCY);
    }

    public void onUploadClicked(View view) {
        selectedMetric.setValue(NetworkTest.TestKind.UPLOAD);
    }
}
