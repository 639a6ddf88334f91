package pl.rendator.rendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import app.ConfigManager;
import app.live.LiveController;
import app.model.Target;
import app.parse.Bootstrap;
import app.query.impl.MeasurementDao;
import bolts.Task;
import pl.rendator.rendator.fragments.ScreensTest;
import pl.rendator.rfcore.scheduler.TestScheduler;

/** The jobs that reach the Parse server, each run from the app's launch on the host. */
@RunWith(RobolectricTestRunner.class)
public class ParseJobsTest {

    @Before
    public void bootPhone() {
        PhoneHost.boot();
    }

    /** The server's REST answer, with the master key. */
    static JSONObject rest(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("rendator.parseServer") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "rendator");
            c.setRequestProperty("X-Parse-Master-Key", "rendator-master");
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray find(String className, String where) {
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, StandardCharsets.UTF_8), null).optJSONArray("results");
    }

    static String pointer(String key, String className, String id) {
        return "\"" + key + "\":{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + id + "\"}";
    }

    /** An advanced user the server holds, signed in as the user's earlier sign-in would have left it. */
    static ParseUser signIn() throws Exception {
        String name = "user" + System.nanoTime();
        rest("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"pw\",\"isAdvanced\":true}");
        return ParseUser.logIn(name, "pw");
    }

    /** The app launched, with its start-up sync done: config, device and installation. */
    public static MainActivity launch() {
        MainActivity activity = PhoneHost.launch();
        ConfigManager.SessionState state = ConfigManager.getInstance().getState();
        assertTrue(PhoneHost.await(() -> state.isLoaded() && state.getDevice().getObjectId() != null, 20_000));
        return activity;
    }

    /**
     * The live id the app keeps. Its start asks for an id twice at once, and a new installation may
     * get two; once both answers are in, a refresh (the Live screen's button) settles on the kept one.
     */
    static String liveId() {
        LiveController live = Bootstrap.instance.getLiveController();
        assertTrue(PhoneHost.await(() -> live.getUserId() != null, 20_000));
        PhoneHost.await(() -> false, 3_000);
        live.refreshNow();
        return live.getUserId();
    }

    static View tab(View screen, int index) {
        ScreensTest.first(screen, TabWidget.class).getChildTabViewAt(index).performClick();
        PhoneHost.idle(100);
        return screen;
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void configDeviceAndInstallationSync() {
        launch();
        ConfigManager config = ConfigManager.getInstance();
        assertEquals("http://127.0.0.1:8888/testfile/100kb.bin", config.getWarmUpUrl());
        JSONArray saved = find("_Installation", "{\"objectId\":\"" + config.getState().getInstallation().getObjectId() + "\"}");
        assertEquals(config.getState().getDevice().getObjectId(), saved.optJSONObject(0).optJSONObject("device").optString("objectId"));
    }

    @Test
    public void liveRefreshShowsTheAnswerAndAppliesTheCommand() {
        MainActivity activity = launch();
        String id = liveId();
        rest("PUT", "classes/LiveId/" + id, "{\"email\":\"live@example.com\"}");
        String command = rest("POST", "classes/Command", "{\"liveId\":\"" + id + "\",\"liveInterval\":120}").optString("objectId");
        View screen = StartRunTest.open(activity, 3);
        PhoneHost.fix(52.2297, 21.0122);
        withText(screen, "Refresh").performClick();
        assertTrue(PhoneHost.await(() -> StartRunTest.texts(screen).contains("live@example.com | "), 20_000));
        assertTrue(StartRunTest.texts(screen).contains(id));
        // The next call acknowledges the command and sends the interval it set.
        withText(screen, "Refresh").performClick();
        assertTrue(PhoneHost.await(() -> find("Live", "{\"liveId\":\"" + id + "\",\"lastCommandId\":\"" + command
                + "\",\"interval\":120}").length() == 1, 20_000));
    }

    @Test
    public void feedbackArrivesOnTheServer() {
        View about = StartRunTest.open(launch(), 6);
        String text = "feedback " + System.nanoTime();
        ScreensTest.first(about, EditText.class).setText(text);
        withText(about, "Send").performClick();
        assertTrue(PhoneHost.await(() -> find("Feedback", "{\"text\":\"" + text + "\"}").length() == 1, 20_000));
    }

    /** The user's uploaded exports; each file, signal.zip, is a gzip CSV of a header and the export's count of rows. */
    static int exports(ParseUser user) {
        JSONArray found = find("Measurment", "{" + pointer("user", "_User", user.getObjectId()) + "}");
        for (int i = 0; i < found.length(); i++) {
            JSONObject file = found.optJSONObject(i).optJSONObject("data");
            assertTrue(file.optString("name").endsWith("signal.zip"));
            int lines = 0;
            try (Scanner csv = new Scanner(new GZIPInputStream(new URL(file.optString("url")).openStream()), "UTF-8")) {
                for (; csv.hasNextLine(); lines++) csv.nextLine();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            assertTrue(lines > 1);
            assertEquals(found.optJSONObject(i).optInt("count") + 1, lines);
        }
        return found.length();
    }

    @Test
    public void measurementsExportedWhenForcedAndWhenTheDataSimChanges() throws Exception {
        ParseUser user = signIn();
        MainActivity activity = launch();
        PhoneHost.fix(52.2297, 21.0122);
        MeasurementDao rows = Bootstrap.instance.getMeasurementDao();
        assertTrue(PhoneHost.await(() -> rows.ensureOpen() && rows.count() > 0, 30_000));
        tab(StartRunTest.open(activity, 4), 1).findViewById(R.id.forceExportButton).performClick();
        assertTrue(PhoneHost.await(() -> exports(user) == 1, 30_000));
        assertTrue(PhoneHost.await(() -> rows.count() > 0, 30_000));
        tab(StartRunTest.open(activity, 5), 3).findViewById(R.id.profile_export_button).performClick();
        assertTrue(PhoneHost.await(() -> exports(user) == 2, 30_000));
        assertTrue(PhoneHost.await(() -> rows.count() > 0, 30_000));
        // The phone's data SIM changes.
        int before = exports(user);
        ShadowSubscriptionManager.setActiveDataSubscriptionId(2);
        assertTrue(PhoneHost.await(() -> exports(user) > before, 30_000));
    }

    @Test
    public void bestTargetIsOneOfTheServersTargets() {
        launch();
        Task<Target> best = Bootstrap.instance.getTargetSelector().getBestTarget();
        assertTrue(PhoneHost.await(best::isCompleted, 30_000));
        assertEquals(1, find("Target", "{\"objectId\":\"" + best.getResult().getObjectId() + "\"}").length());
    }

    @Test
    public void refreshPushRefreshesTheLiveSession() {
        launch();
        // The next regular call is a minute away.
        String where = "{\"liveId\":\"" + liveId() + "\"}";
        int calls = find("Live", where).length();
        // As Parse's push service hands a push to the app: its data JSON in the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage("pl.rendator.rendator")
                .putExtra("com.parse.Data", "{\"action\":\"pl.rendator.rfcore.live.REFRESH\"}"));
        assertTrue(PhoneHost.await(() -> find("Live", where).length() > calls, 10_000));
    }

    @Test
    public void speedTestResultsAreSaved() {
        MainActivity activity = launch();
        PhoneHost.fix(52.2297, 21.0122);
        withText(StartRunTest.open(activity, 1), "Start test").performClick();
        String started = "{\"originator\":1,\"endTime\":{\"$exists\":true}," + pointer("device", "Device", ConfigManager.getInstance().getState().getDevice().getObjectId()) + "}";
        assertTrue(PhoneHost.await(() -> !Bootstrap.instance.getTestManager().getTestQueue().isRunning()
                && find("Composite", started).length() == 1, 90_000));
        for (String test : new String[]{"Latency", "Download", "Upload"}) assertEquals(test, 1, find(test, started).length());
    }

    @Test
    public void signedInUserSeesProfileAndRunsTheScheduler() throws Exception {
        ParseUser user = signIn();
        MainActivity activity = launch();
        String profile = StartRunTest.texts(StartRunTest.open(activity, 5));
        assertTrue(profile, profile.contains(user.getUsername()));
        View form = tab(StartRunTest.open(activity, 4), 2);
        ScreensTest.first(form, EditText.class).setText("600");
        withText(form, "Start").performClick();
        TestScheduler scheduler = Bootstrap.instance.getTestScheduler();
        String looped = "{\"originator\":2," + pointer("user", "_User", user.getObjectId()) + "}";
        assertTrue(PhoneHost.await(() -> scheduler.isStarted() && find("Latency", looped).length() > 0, 30_000));
        withText(form, "Stop").performClick();
        assertTrue(PhoneHost.await(() -> !scheduler.isStarted() && !Bootstrap.instance.getTestManager().getTestQueue().isRunning(), 30_000));
    }
}
