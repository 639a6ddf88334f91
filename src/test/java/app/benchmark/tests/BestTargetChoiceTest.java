package app.benchmark.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Target;
import app.parse.ParseHelper;

@RunWith(RobolectricTestRunner.class)
public class BestTargetChoiceTest {
    private final List<ServerSocket> peers = new ArrayList<>();

    /** A TCP ping peer on this machine that answers each line after the given delay. */
    private int pingPeer(long delayMs) throws IOException {
        ServerSocket peer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        peers.add(peer);
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = peer.accept();
                    new Thread(() -> {
                        try (Socket c = s) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                            PrintWriter out = new PrintWriter(c.getOutputStream(), true);
                            while (in.readLine() != null) {
                                Thread.sleep(delayMs);
                                out.println("DOWN " + System.currentTimeMillis());
                            }
                        } catch (IOException | InterruptedException closed) {
                            // the client hung up
                        }
                    }).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        return peer.getLocalPort();
    }

    private static Target target(String name, int port) {
        Target target = new Target();
        target.put("name", name);
        target.put("address", "127.0.0.1");
        target.put("latencyPort", port);
        target.put("type", Target.TargetType.TILETON_TCP.getCode());
        target.markSaved();
        return target;
    }

    @After
    public void stopPeers() throws IOException {
        for (ServerSocket peer : peers) peer.close();
    }

    @Test
    public void fastestTargetOfTheFirstAnsweringGroupWins() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int deadPort = closed.getLocalPort();
        closed.close();
        Target dead = target("dead", deadPort);
        Target slow = target("slow", pingPeer(40));
        Target fast = target("fast", pingPeer(2));
        Target later = target("later", pingPeer(0));

        BestTargetTest test = ParseHelper.newBestTargetTest();
        test.setFetched(true);
        test.updateTargets(Arrays.asList(Collections.singletonList(dead), Arrays.asList(slow, fast),
                Collections.singletonList(later)));
        test.execute();
        test.finish();

        assertTrue(test.hasBestTarget());
        assertEquals("fast", test.getBestTarget().getName());
        assertTrue(test.getSummary(), test.getSummary().startsWith("slow: "));
        assertTrue(test.getSummary(), test.getSummary().contains("fast: "));
    }
}
