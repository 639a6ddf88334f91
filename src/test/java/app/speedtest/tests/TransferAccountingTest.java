package app.speedtest.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.latency.FrameStats;
import app.latency.TransferTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferAccountingTest {

    private interface Session {
        void serve(InputStream in, OutputStream out) throws IOException;
    }

    private ServerSocket peer;
    private final List<Thread> sessions = new ArrayList<>();

    /** A peer on this machine that runs one session per connection. */
    private int startPeer(Session session) throws IOException {
        peer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = peer.accept();
                    Thread t = new Thread(() -> {
                        try (Socket c = s) {
                            session.serve(c.getInputStream(), c.getOutputStream());
                        } catch (IOException closed) {
                            // the client hung up
                        }
                    });
                    synchronized (sessions) {
                        sessions.add(t);
                    }
                    t.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        acceptor.start();
        return peer.getLocalPort();
    }

    private static void skipHeaders(InputStream in) throws IOException {
        int c, run = 0;
        while ((c = in.read()) >= 0) {
            run = c == '\n' ? run + 1 : (c == '\r' ? run : 0);
            if (run == 2) return;
        }
    }

    private static void configure(TransferTest test, int port) {
        test.setTarget("127.0.0.1");
        test.setPort(port);
        test.setThreadCount(2);
        test.setBufferSize(1024);
        test.setWarmupBytes(20_000);
        test.setWarmupTime(5_000_000);
        test.setTransferLimit(200_000);
        test.setTransferTime(10_000_000);
    }

    @After
    public void stopPeer() throws Exception {
        if (peer != null) peer.close();
    }

    @Test
    public void downloadCountsWarmUpAndTransferBytes() throws Exception {
        int port = startPeer((in, out) -> {
            skipHeaders(in);
            out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            byte[] chunk = new byte[8192];
            while (true) out.write(chunk);
        });
        HttpDownloadTest download = new HttpDownloadTest(new FrameStats(), new HttpResponseReader());
        configure(download, port);
        download.setHost("/tests/download/100M");
        assertTrue(download.isReady());
        download.execute();

        assertTrue(download.getTag(), download.isRunning());
        assertTrue(download.getBytes() >= 20_000);
        assertTrue(download.getTotalBytes() > 200_000);
        assertTrue(download.getSpeed() > 0);
    }

    @Test
    public void downloadRefusedByThePeerFails() throws Exception {
        int port = startPeer((in, out) -> {
            skipHeaders(in);
            out.write("HTTP/1.1 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        });
        HttpDownloadTest download = new HttpDownloadTest(new FrameStats(), new HttpResponseReader());
        configure(download, port);
        download.execute();

        assertFalse(download.isRunning());
        assertEquals("Http response received: 404", download.getTag());
    }

    @Test
    public void uploadCountsTheBytesThePeerReceived() throws Exception {
        AtomicLong received = new AtomicLong();
        int port = startPeer((in, out) -> {
            skipHeaders(in);
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // A reader that pauses lets the sender's writes block now and then, as on a real link.
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                received.addAndGet(n);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        HttpUploadTest upload = new HttpUploadTest(new FrameStats(), new HttpResponseReader());
        configure(upload, port);
        upload.onProgress(200_000);
        assertTrue(upload.isReady());
        upload.execute();
        synchronized (sessions) {
            for (Thread t : sessions) t.join(10_000);
        }

        assertTrue(upload.getTag(), upload.isRunning());
        assertTrue(upload.getTotalBytes() > 200_000);
        assertEquals(upload.getTotalBytes(), received.get());
    }
}
