package pl.rendator.rendator.util;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.UploadTest;
import app.model.Rating;
import pl.rendator.rendator.R;
import pl.rendator.rfcore.signal.NetworkType;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @BeforeClass
    public static void registerModels() {
        // as ParseHelper.initializeParse does before any model is made
        ParseObject.registerSubclass(LatencyTest.class);
        ParseObject.registerSubclass(DownloadTest.class);
        ParseObject.registerSubclass(UploadTest.class);
    }

    /** A test as the server returns it: its fields are read from the stored values. */
    private static <T extends NetworkTest<?>> T stored(T test, boolean success, String field, Number value) {
        test.put("state", TestState.FINISHED.getValue());
        test.put("success", success);
        test.put(field, value);
        test.markSaved();
        return test;
    }

    @Test
    public void signalLevelFollowsTheThresholdsOfEachTechnology() {
        assertEquals(3, (int) Converters.signalLevelConverter.convert(NetworkType.LTE, -100));
        assertEquals(4, (int) Converters.signalLevelConverter.convert(NetworkType.LTE, -97));
        assertEquals(1, (int) Converters.signalLevelConverter.convert(NetworkType.HSPA, -101));
        assertEquals(5, (int) Converters.signalLevelConverter.convert(NetworkType.EDGE, -65));
        assertEquals(0, (int) Converters.signalLevelConverter.convert(NetworkType.UNKNOWN, -70));
        assertEquals(R.drawable.ic_circle3, (int) Converters.signalLevelIcon.convert(3));
        assertEquals(R.drawable.ic_circle_unknown, (int) Converters.signalLevelIcon.convert(0));
    }

    @Test
    public void speedQualityIsGradedFromTheTopThresholdDown() {
        assertEquals(Rating.VERY_GOOD, Converters.downloadQualityConverter.convert(stored(new DownloadTest(), true, "speed", 1_845_000)));
        assertEquals(Rating.GOOD, Converters.downloadQualityConverter.convert(stored(new DownloadTest(), true, "speed", 700_000)));
        assertEquals(Rating.AVERAGE, Converters.uploadQualityConverter.convert(stored(new UploadTest(), true, "speed", 100_000)));
        assertEquals(Rating.BAD, Converters.uploadQualityConverter.convert(stored(new UploadTest(), true, "speed", 4_960)));
        assertEquals(Rating.VERY_GOOD, Converters.latencyQualityConverter.convert(stored(new LatencyTest(), true, "rttAvg", 20_000_000.0)));
        assertEquals(Rating.AVERAGE, Converters.latencyQualityConverter.convert(stored(new LatencyTest(), true, "rttAvg", 115_000_000.0)));
        assertEquals(R.drawable.ic_face_good, (int) Converters.qualityIcon.convert(Rating.GOOD));
    }

    @Test
    public void failedOrMissingTestsRateVeryBad() {
        assertEquals(Rating.VERY_BAD, Converters.downloadQualityConverter.convert(stored(new DownloadTest(), false, "speed", 5_000_000)));
        assertEquals(Rating.VERY_BAD, Converters.uploadQualityConverter.convert(null));
    }
}
