package pl.rendator.rendator.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.parse.Bootstrap;
import pl.rendator.rendator.R;
import pl.rendator.rendator.RendatorApplication;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = RendatorApplication.class)
public class PerformanceReportBuilderTest {
    @Test
    public void withoutResultsTheReportShowsUnknownSpeedsAndEmptyScoreBars() {
        Context context = RuntimeEnvironment.getApplication();
        BenchmarkViewModel viewModel = Bootstrap.instance.getBenchmarkViewModel();
        // Before anything observes them there are no results and the scores hold no value: the bars
        // are empty.
        String early = PerformanceReportBuilder.buildReport(context, viewModel);
        assertEquals("\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1", early.split(System.lineSeparator(), -1)[2]);
        viewModel.results.observeForever(v -> { });
        viewModel.scores.www.observeForever(v -> { });
        viewModel.scores.videoSd.observeForever(v -> { });
        viewModel.scores.videoHd.observeForever(v -> { });
        viewModel.scores.videoHdCall.observeForever(v -> { });
        viewModel.scores.voip.observeForever(v -> { });
        viewModel.scores.realtimeGame.observeForever(v -> { });
        viewModel.scores.otherGame.observeForever(v -> { });
        shadowOf(Looper.getMainLooper()).idle();
        String[] lines = PerformanceReportBuilder.buildReport(context, viewModel).split(System.lineSeparator(), -1);

        String unknown = context.getString(R.string.converter_test_unknown);
        assertEquals(context.getString(R.string.performance_pattern_test,
                context.getString(R.string.performance_latency_test), unknown), lines[0]);
        assertEquals(context.getString(R.string.performance_pattern_test,
                context.getString(R.string.performance_upload_test), unknown), lines[2]);
        assertEquals("", lines[3]);
        // seven use cases, each a label line and a bar of ten squares, none filled below a score of 5
        assertEquals(3 + 1 + 7 * 2 + 1, lines.length);
        assertEquals(context.getString(R.string.performance_pattern_test,
                context.getString(R.string.performance_result_www), ""), lines[4]);
        assertEquals("\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1", lines[5]);
        assertEquals(lines[5], lines[17]);
    }
}
