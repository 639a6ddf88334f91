package app.speedtest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.latency.FrameStats;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferAccountingTest {

    @Test
    public void downloadRefusedByThePeerFails() {
        // The peer stand-in answers 404 to a path it does not serve.
        HttpDownloadTest download = new HttpDownloadTest(new FrameStats(), new HttpResponseReader());
        download.setTarget("127.0.0.1");
        download.setPort(8888);
        download.setThreadCount(2);
        download.setBufferSize(1024);
        download.setTransferLimit(200_000);
        download.setTransferTime(10_000_000);
        download.execute();

        assertFalse(download.isSuccessful());
        assertEquals("Http response received: 404", download.getErrorMessage());
    }
}
