package pl.rendator.rendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import app.benchmark.tests.AdaptiveStreamTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.VideoQuality;
import app.parse.Bootstrap;
import app.task.core.TaskRunner;
import pl.rendator.rendator.viewmodel.ViewBindings;

/** The video streaming jobs, each from the app's start on the host's phone, against the video stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private AdaptiveStreamTest<?> test;

    /** Video streaming → the service → Start test, the overlay prompt answered as a user does. */
    private View play(String service) {
        PhoneHost.boot();
        MainActivity activity = PhoneHost.launch();
        Bootstrap.instance.getTestManager().getTestEvents().observeForever(event -> {
            if (event.first == TaskRunner.TaskEvent.STARTED && event.second instanceof AdaptiveStreamTest) {
                test = (AdaptiveStreamTest<?>) event.second;
            }
        });
        PhoneHost.fix(52.2297, 21.0122);
        View screen = StartRunTest.open(activity, 2);
        assertTrue(SpeedJobsTest.click(screen, service) && SpeedJobsTest.click(screen, "Start test"));
        PhoneHost.answerPrompts(activity);
        assertTrue(SpeedJobsTest.click(screen, "Start test"));
        assertTrue(PhoneHost.await(() -> test != null, 20_000));
        return screen;
    }

    /** The test is over and saved: the manager takes a new one. */
    private boolean done() {
        return test.getState() == TestState.FINISHED && Bootstrap.instance.getTestManager().getCanStart().getValue();
    }

    /** The row a played quality shows: buffering time and bytes, interruptions, played bytes, play time, speed. */
    private static String row(StreamingTest item) {
        return item.getQuality().getLabel() + " | " + ViewBindings.formatSeconds(item.getBufferingTime()) + " | "
                + ViewBindings.formatSize(item.getBufferingBytes()) + " | " + item.getInterruptions() + " | "
                + ViewBindings.formatSize(item.getPlayBytes()) + " | " + ViewBindings.formatSeconds(item.getPlayTime()) + " | "
                + ViewBindings.formatBitrate(item.getSpeed()) + " | ";
    }

    private void playsEachQuality(String service, String className) throws Exception {
        View screen = play(service);
        // Each quality's row, once played, shows on screen while the test runs.
        Set<VideoQuality> shown = new HashSet<>();
        assertTrue(PhoneHost.await(() -> {
            String texts = StartRunTest.texts(screen);
            synchronized (test.getItems()) {
                for (StreamingTest item : test.getItems()) if (texts.contains(row(item))) shown.add(item.getQuality());
            }
            return done();
        }, 120_000));
        assertEquals(new HashSet<>(test.getSegments()), shown);
        assertEquals(test.getSegments().size(), test.getItems().size());
        for (StreamingTest item : test.getItems()) {
            assertTrue(item.isSuccess() && item.getPlayBytes() > 0 && item.getPlayTime() > 0 && item.getSpeed() > 0
                    && item.getBufferingTime() > 0 && item.getBufferingBytes() > 0);
            SpeedJobsTest.stored("Streaming", "{\"objectId\":\"" + item.getObjectId() + "\"}", o -> o.optLong("playBytes") == item.getPlayBytes()
                    && test.getObjectId().equals(o.optJSONObject(className.toLowerCase()).optString("objectId")));
        }
        SpeedJobsTest.stored(className, "{\"objectId\":\"" + test.getObjectId() + "\"}", o -> o.optBoolean("success"));
    }

    @Test
    public void youtubePlaysEachQualityOnThePage() throws Exception {
        playsEachQuality("YouTube", "Youtube");
    }

    @Test
    public void vkontaktePlaysEachQualityOnThePage() throws Exception {
        playsEachQuality("VKontakte", "Vkontakte");
    }

    @Test
    public void aPageListingNoneOfTheQualitiesEndsTheTest() throws Exception {
        // Only this phone's operator is sent to a page that lists no quality; the others keep theirs.
        JSONArray pages = ParseJobsTest.rest("GET", "config", null).getJSONObject("params").getJSONArray("youtube");
        JSONArray empty = new JSONArray().put(".*:26077").put("http://127.0.0.1:8096/empty");
        for (int i = 0; i < pages.length(); i++) empty.put(pages.get(i));
        ParseJobsTest.rest("PUT", "config", new JSONObject().put("params", new JSONObject().put("youtube", empty)).toString());
        String operator = PhoneHost.operator;
        PhoneHost.operator = "26077";
        try {
            View screen = play("YouTube");
            assertTrue(PhoneHost.await(this::done, 30_000));
            assertTrue(test.getItems().isEmpty() && test.isSuccess());
            String shown = StartRunTest.texts(screen);
            assertTrue(shown, !shown.contains("240p") && shown.contains("Start test"));
        } finally {
            PhoneHost.operator = operator;
            ParseJobsTest.rest("PUT", "config", new JSONObject().put("params", new JSONObject().put("youtube", pages)).toString());
        }
    }
}
