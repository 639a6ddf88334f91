package app.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.speedtest.tests.UdpPingTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LatencyStatisticsTest {
    private static final long MS = 1_000_000L;

    private static List<Pair<Long, Long>> samples(long... rttMs) {
        List<Pair<Long, Long>> list = new ArrayList<>();
        for (int i = 0; i < rttMs.length; i++) {
            list.add(new Pair<>(1000L + i, rttMs[i] * MS));
        }
        return list;
    }

    @Test
    public void statisticsCoverTheFastestNinetyPercent() {
        UdpPingTest ping = new UdpPingTest();
        ping.recordCount = 10;
        // 0 is a lost probe; the 250 ms one lies above the 90th percentile of the other ten.
        ping.computeStatistics(samples(250, 10, 160, 20, 45, 0, 25, 100, 35, 190, 60));

        assertTrue(ping.hasResults());
        assertEquals(10 * MS, ping.getRttMin());
        assertEquals(190 * MS, ping.getRttMax());
        assertEquals(645.0 * MS / 9, ping.getRatio(), 1.0);
        assertEquals(33, ping.getThreshold30ms());
        assertEquals(56, ping.getThreshold50ms());
        assertEquals(78, ping.getThreshold150ms());
        assertEquals(100, ping.getThreshold200ms());

        ping.computeStatistics(samples(5, 6, 7, 8, 9, 10, 11, 12, 13, 14));
        assertEquals(100, ping.getThreshold30ms());
    }

    private static UdpPingTest pingTo(int port) {
        UdpPingTest ping = new UdpPingTest();
        ping.setTarget("127.0.0.1");
        ping.setPort(port);
        ping.setPingCount(5);
        ping.setMinRtt(20_000);
        ping.setRepeatCount(200_000);
        ping.setElapsedTime(10_000_000L);
        return ping;
    }

    @Test
    public void udpProbesAnsweredByThePeerAreCounted() {
        UdpPingTest ping = pingTo(5005);
        assertTrue(ping.isReady());
        ping.execute();

        assertTrue(ping.isSuccessful());
        assertEquals(5, ping.getSent());
        assertEquals(5, ping.getReceived());
        assertEquals("", ping.getErrorMessage());
    }

    @Test
    public void silentPeerLeavesNoResults() {
        // The peer stand-in takes TCP only on 8888, so no probe sent there is answered.
        UdpPingTest ping = pingTo(8888);
        ping.execute();

        assertFalse(ping.isSuccessful());
        assertEquals(0, ping.getReceived());
        assertTrue(ping.getErrorMessage(), ping.getErrorMessage().startsWith("Socket timeout"));
    }
}
