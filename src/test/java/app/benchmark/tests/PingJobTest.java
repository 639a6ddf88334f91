package app.benchmark.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Target;
import app.parse.Bootstrap;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

@RunWith(RobolectricTestRunner.class)
public class PingJobTest {

    @Test
    public void pingRunsThroughTheTestQueueAgainstThePickedTarget() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket c = peer.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    PrintWriter out = new PrintWriter(c.getOutputStream(), true);
                    // Half the 20 ms round trip each way, as a server some distance away.
                    while (in.readLine() != null) {
                        Thread.sleep(10);
                        long stamp = System.currentTimeMillis();
                        Thread.sleep(10);
                        out.println("DOWN " + stamp);
                    }
                } catch (IOException | InterruptedException closed) {
                    // the test is over
                }
            }).start();
            Target target = new Target();
            target.put("name", "local");
            target.put("address", "127.0.0.1");
            target.put("latencyPort", peer.getLocalPort());
            target.put("type", Target.TargetType.TILETON_TCP.getCode());
            target.markSaved();
            Bootstrap.instance.getTargetSelector().setTarget(target);

            LatencyTest ping = (LatencyTest) Bootstrap.instance.getTestFactory().createOfType(TestType.PING,
                    new TestParams.Builder().setTestOriginator(TestOriginator.USER).build(), false);
            ping.setCount(5);
            AtomicBoolean done = new AtomicBoolean();
            assertTrue(Bootstrap.instance.getTestManager().startWithCallback(ping, () -> done.set(true)));
            for (int i = 0; i < 3000 && !done.get(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(done.get());
            assertEquals(TestState.FINISHED, ping.getState());
            assertTrue(ping.isSuccess());
            assertEquals(5, ping.getInt("received"));
            assertEquals("local", ping.getServerName());
        }
    }
}
