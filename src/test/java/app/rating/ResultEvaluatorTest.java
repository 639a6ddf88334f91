package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.SpeedTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.UploadTest;
import app.model.Rating;
import app.parse.ParseHelper;

@RunWith(RobolectricTestRunner.class)
public class ResultEvaluatorTest {
    private final ResultEvaluator evaluator = new ResultEvaluator();

    /** A test as the server returns it: its fields are read from the stored values. */
    private static <T extends SpeedTest<?>> T stored(T test, TestState state, boolean success, int speed) {
        test.put("state", state.getValue());
        test.put("success", success);
        test.put("speed", speed);
        test.markSaved();
        return test;
    }

    @Test
    public void speedsAreGradedFromTheTopThresholdDown() {
        assertEquals(Rating.VERY_GOOD, evaluator.evaluateUpload(stored(ParseHelper.newUploadTest(), TestState.FINISHED, true, 172_500)).grade);
        assertEquals(Rating.AVERAGE, evaluator.evaluateUpload(stored(ParseHelper.newUploadTest(), TestState.FINISHED, true, 100_000)).grade);
        assertEquals(Rating.VERY_BAD, evaluator.evaluateUpload(stored(ParseHelper.newUploadTest(), TestState.FINISHED, true, 4_000)).grade);
        DownloadTest download = stored(ParseHelper.newDownloadTest(), TestState.FINISHED, true, 700_000);
        GradedValue graded = evaluator.evaluateLatency(download);
        assertEquals(Rating.GOOD, graded.grade);
        assertEquals(700_000, graded.value, 0);
        LatencyTest ping = ParseHelper.newLatencyTest();
        ping.put("state", TestState.FINISHED.getValue());
        ping.put("success", true);
        ping.put("rttAvg", 115_000_000.0);
        ping.put("rttMin", 100_000_000L);
        ping.markSaved();
        assertEquals(Rating.AVERAGE, evaluator.evaluateDownload(ping).grade);
    }

    @Test
    public void jobStateSettlesTheVerdictFirst() {
        UploadTest fresh = stored(ParseHelper.newUploadTest(), TestState.NEW, false, 500_000);
        assertSame(GradedValue.PENDING, evaluator.evaluateUpload(fresh));
        UploadTest failed = stored(ParseHelper.newUploadTest(), TestState.FINISHED, false, 500_000);
        assertSame(GradedValue.FAILED, evaluator.evaluateUpload(failed));
        UploadTest broken = stored(ParseHelper.newUploadTest(), TestState.FINISHED, true, -1);
        assertSame(GradedValue.FAILED, evaluator.evaluateUpload(broken));
    }
}
