package app.benchmark.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.latency.FrameStats;
import app.latency.NamedTask;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.speedtest.tests.HttpDownloadTest;
import app.speedtest.tests.HttpResponseReader;
import app.speedtest.tests.UdpPingTest;
import app.benchmark.tests.config.TestFactory;
import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import template.iterator.ProgressIterator;

@RunWith(RobolectricTestRunner.class)
public class CompositeStagesTest {
    private static final TestParams PARAMS = new TestParams.Builder().setTestOriginator(TestOriginator.USER).build();

    @Test
    public void fullTestRunsPingThenDownloadThenUpload() {
        TestFactory factory = Bootstrap.instance.getTestFactory();
        CompositeTest full = (CompositeTest) factory.createOfType(TestType.FULL, PARAMS, false);
        full.prepare();

        ProgressIterator<NetworkTest<? extends NamedTask>> stages = full.getTest().getSourceFactory(null);
        Creator<NetworkTest<? extends NamedTask>> creator = factory.creatorFor(PARAMS);
        List<String> classes = new ArrayList<>();
        while (stages.hasNext()) {
            classes.add(stages.next(creator).getClassName());
        }
        assertEquals(Arrays.asList("Latency", "Download", "Upload"), classes);
    }

    @Test
    public void firstFailedStageNamesTheCompositeError() {
        // A transfer that was not aborted succeeds; a ping without replies and an upload that never
        // finished fail.
        DownloadTest download = ParseHelper.newDownloadTest();
        download.processResult(new HttpDownloadTest(new FrameStats(), new HttpResponseReader()));
        LatencyTest ping = ParseHelper.newLatencyTest();
        ping.processResult(new UdpPingTest());
        UploadTest upload = ParseHelper.newUploadTest();

        CompositeTest composite = ParseHelper.newCompositeTest();
        composite.getItems().addAll(Arrays.asList(download, ping, upload));
        composite.processResult(composite.getTest());

        assertEquals("Failed 1: Latency", composite.getString("error"));
    }

    @Test
    public void the64kbpsThresholdCountsSecondsOver8000Bytes() {
        // Two one-second chunks of 5000 bytes each: 40 kbit/s, below 64 kbit/s.
        FrameStats stats = new FrameStats();
        long[] bytesPerTenthOfSecond = new long[22];
        Arrays.fill(bytesPerTenthOfSecond, 500);
        stats.computeStats(null, 21, bytesPerTenthOfSecond);
        DownloadTest download = ParseHelper.newDownloadTest();
        download.processResult(new HttpDownloadTest(stats, new HttpResponseReader()));

        assertEquals(0, download.getInt("th64kbps"));
    }
}
