package app.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RankingParsingTest {
    private static final String BODY = "{\"output\":["
            + "{\"name\":\"All\",\"code\":\"0\",\"data\":[0,{\"value\":1.5},{\"value\":2},{\"value\":3}]},"
            + "{\"name\":\"Op A\",\"code\":\"26001\",\"data\":{\"1\":{\"value\":4},\"2\":{\"value\":5},\"3\":{\"value\":6}}},"
            + "{\"name\":\"Broken\",\"code\":\"26002\",\"data\":[0,{\"value\":7}]}],"
            + "\"summary\":[10,20,30]}";

    private HttpServer peer;

    @After
    public void stopPeer() {
        if (peer != null) peer.stop(0);
        System.clearProperty("rendator.rankingService");
    }

    @Test
    public void rowsAndSummaryAreReadFromTheRankingReply() throws Exception {
        AtomicReference<String> path = new AtomicReference<>();
        peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        peer.createContext("/", exchange -> {
            path.set(exchange.getRequestURI().getPath());
            byte[] body = BODY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        peer.start();
        System.setProperty("rendator.rankingService", "http://127.0.0.1:" + peer.getAddress().getPort());

        AtomicReference<List<RankingFetcher.RankingEntry>> rows = new AtomicReference<>();
        AtomicReference<RankingFetcher.RankingEntry> summary = new AtomicReference<>();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LatLngBounds bounds = new LatLngBounds(new LatLng(52.0, 20.5), new LatLng(52.5, 21.25));
        assertTrue(new RankingFetcherImpl().fetch(activity, bounds, 10, RankingTestType.DOWNLOAD, true, false, true,
                (entries, all) -> { rows.set(entries); summary.set(all); }));
        for (int i = 0; i < 100 && rows.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("/app/pl/getrankings/ranking/52.500000/21.250000/52.000000/20.500000/1/0/1/urftpdllpg/0/0/10",
                path.get());
        List<RankingFetcher.RankingEntry> list = rows.get();
        assertNotNull(list);
        assertEquals(2, list.size());
        assertEquals(RankingFetcher.RankingScope.ALL, list.get(0).scope);
        assertEquals(1.5, list.get(0).firstValue, 0);
        assertEquals(RankingFetcher.RankingScope.NORMAL, list.get(1).scope);
        assertEquals("26001", list.get(1).code);
        assertEquals(6.0, list.get(1).thirdValue, 0);
        assertEquals("0", summary.get().code);
        assertEquals(30.0, summary.get().thirdValue, 0);
    }
}
