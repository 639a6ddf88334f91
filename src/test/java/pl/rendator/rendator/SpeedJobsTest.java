package pl.rendator.rendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.benchmark.tests.BestTargetTest;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.WarmUpTest;
import app.benchmark.tests.NetworkTest;
import app.model.Target;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.task.core.TaskRunner;
import pl.rendator.rendator.fragments.ScreensTest;
import pl.rendator.rendator.viewmodel.BenchmarkViewModel;

/** The speed test's jobs, each from the app's start on the host's phone, against the peer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpeedJobsTest {
    private MainActivity activity;
    private View screen;
    private final List<NetworkTest<?>> finished = new ArrayList<>();

    @Before
    public void startApp() {
        PhoneHost.boot();
        activity = PhoneHost.launch();
        Bootstrap.instance.getTestManager().getTestEvents().observeForever(event -> {
            if (event.first == TaskRunner.TaskEvent.FINISHED) finished.add(event.second);
        });
    }

    static boolean click(View view, String text) {
        View found = ParseJobsTest.withText(view, text);
        if (found != null) found.performClick();
        return found != null;
    }

    /**
     * The first object of a class on the Parse stand-in that matches the query, read with the master key,
     * once it passes the check: the manager waits 3 s for a finished test's save and goes on without it.
     */
    static JSONObject stored(String className, String where, Predicate<JSONObject> saved) {
        JSONObject[] found = new JSONObject[1];
        assertTrue(className + " " + where, PhoneHost.await(() -> {
            found[0] = ParseJobsTest.find(className, where).optJSONObject(0);
            return found[0] != null && saved.test(found[0]);
        }, 30_000));
        return found[0];
    }

    /** Speed test screen → Start test at the given place, until the test is done. */
    private CompositeTest run(double latitude, double longitude) {
        PhoneHost.fix(latitude, longitude);
        screen = StartRunTest.open(activity, 1);
        assertTrue(click(screen, "Start test"));
        assertTrue(PhoneHost.await(() -> last(CompositeTest.class) != null
                && Bootstrap.instance.getTestManager().getCanStart().getValue(), 90_000));
        PhoneHost.idle(500);
        return last(CompositeTest.class);
    }

    private <T> T last(Class<T> kind) {
        T found = null;
        for (NetworkTest<?> test : finished) if (kind.isInstance(test)) found = kind.cast(test);
        return found;
    }

    @Test
    public void startTestWarmsUpPicksTheBestTargetAndMeasuresAgainstThePeer() throws Exception {
        CompositeTest run = run(52.2297, 21.0122);
        assertTrue(finished.get(0) instanceof WarmUpTest && finished.get(0).isSuccess());
        BestTargetTest best = last(BestTargetTest.class);
        assertTrue(best.getSummary(), best.hasBestTarget());
        assertEquals(best.getBestTarget().getName(), run.getServerName());
        LatencyTest ping = run.getLatency();
        DownloadTest download = run.getDownload();
        UploadTest upload = run.getUpload();
        assertTrue(ping.isSuccess() && download.isSuccess() && upload.isSuccess());
        assertTrue(ping.getRttAvg() > 0 && download.getSpeed() > 0 && upload.getSpeed() > 0);

        BenchmarkViewModel model = Bootstrap.instance.getBenchmarkViewModel();
        String shown = StartRunTest.texts(screen);
        assertTrue(shown, shown.contains(run.getServerName() + " | ")
                && shown.contains(model.formatMilliseconds(ping.getRttAvg()) + " | ms | ")
                && shown.contains(model.formatSpeedNumber((double) download.getSpeed()) + " | " + model.speedUnit((double) download.getSpeed()))
                && shown.contains(model.formatSpeedNumber((double) upload.getSpeed()) + " | " + model.speedUnit((double) upload.getSpeed())));
        GraphView graph = ScreensTest.first(screen, GraphView.class);
        assertTrue(graph.isShown() && ((BaseSeries<?>) graph.getSeries().get(0)).getHighestValueY() > 0);
        ViewGroup scores = screen.findViewById(R.id.performance_layout);
        for (int i = 0; i < scores.getChildCount(); i++) {
            ProgressBar score = ScreensTest.first(scores.getChildAt(i), ProgressBar.class);
            assertTrue(score.getProgress() > 0);
        }

        String pointer = "{\"compositeId\":{\"__type\":\"Pointer\",\"className\":\"Composite\",\"objectId\":\"" + run.getObjectId() + "\"}}";
        stored("Composite", "{\"objectId\":\"" + run.getObjectId() + "\"}", o -> o.optBoolean("success"));
        stored("Latency", pointer, o -> Math.abs(o.optDouble("rttAvg") - ping.getRttAvg()) <= 1);
        stored("Download", pointer, o -> o.optInt("speed") == download.getSpeed());
        stored("Upload", pointer, o -> o.optInt("speed") == upload.getSpeed());
    }

    /** The shown row that names the operator, as its texts. */
    private static String[] row(View panel, String name) {
        RecyclerView list = panel.findViewById(R.id.ranking_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            String[] cells = StartRunTest.texts(list.getChildAt(i)).split(" \\| ");
            if (cells.length > 4 && cells[1].equals(name)) return cells;
        }
        return null;
    }

    @Test
    public void nearbyRankingAfterARunAndOnTheRankingButton() throws Exception {
        // A place of its own, so the ranking holds the results this run stored.
        CompositeTest run = run(40 + Math.random(), 10 + Math.random());
        // No ad fills the banner, and the ranking near the run shows in its place at once.
        View panel = screen.findViewById(R.id.ranking_panel);
        assertTrue(PhoneHost.await(() -> panel.isShown() && row(panel, PhoneHost.operatorName) != null, 5_000));
        String[] stored = row(panel, PhoneHost.operatorName);
        assertEquals(run.getLatency().getRttAvg() / 1e6, Double.parseDouble(stored[2]), 0.01);
        assertEquals(run.getDownload().getSpeed() / 125e3, Double.parseDouble(stored[3]), 0.01);
        assertEquals(run.getUpload().getSpeed() / 125e3, Double.parseDouble(stored[4]), 0.01);
        assertEquals(null, row(panel, activity.getString(R.string.ranking_all_operators)));
        String[] user = row(panel, activity.getString(R.string.ranking_user));
        assertEquals(run.getDownload().getSpeed() / 125e3, Double.parseDouble(user[3]), 0.01);

        View button = screen.findViewById(R.id.ranking_button);
        button.performClick();
        assertTrue(!panel.isShown());
        button.performClick();
        assertTrue(PhoneHost.await(() -> panel.isShown() && row(panel, PhoneHost.operatorName) != null, 10_000));
        assertEquals(stored[3], row(panel, PhoneHost.operatorName)[3]);
    }

    @Test
    public void shareReportCarriesTheRunsValues() {
        CompositeTest run = run(52.2297, 21.0122);
        screen.findViewById(R.id.share_button).performClick();
        PhoneHost.answerPrompts(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        BenchmarkViewModel model = Bootstrap.instance.getBenchmarkViewModel();
        assertTrue(text, text.contains(model.formatLatency(run.getLatency().getRttAvg()))
                && text.contains(model.formatSpeedValue(run.getDownload().getSpeed()))
                && text.contains(model.formatSpeedValue(run.getUpload().getSpeed()))
                && text.contains(activity.getString(R.string.performance_pattern_location, 52.2297, 21.0122)));
    }

    @Test
    public void serverPickedByHandIsTheOneTheNextTestUses() {
        AppCompatSpinner servers = ScreensTest.first(StartRunTest.open(activity, 4), AppCompatSpinner.class);
        for (int i = 0; i < servers.getCount(); i++) {
            if (String.valueOf(servers.getItemAtPosition(i)).equals(Target.tiletonTarget.getName())) servers.setSelection(i);
        }
        PhoneHost.idle(500);
        // Another screen, then Advanced again: the choice stands.
        StartRunTest.open(activity, 1);
        servers = ScreensTest.first(StartRunTest.open(activity, 4), AppCompatSpinner.class);
        PhoneHost.idle(500);
        assertEquals(Target.tiletonTarget.getName(), String.valueOf(servers.getSelectedItem()));
        CompositeTest run = run(52.2297, 21.0122);
        assertEquals(Target.tiletonTarget.getName(), run.getServerName());
        assertTrue(run.getLatency().isSuccess() && run.getDownload().getSpeed() > 0);
        assertEquals(null, last(BestTargetTest.class));
    }

    @Test
    public void bestTargetOverTheStaticListWhenTargetsMultiGivesNone() {
        List<Target> listed = new ArrayList<>(Target.targetGroups.get(0));
        Target dead = new Target();
        dead.put("name", "dead");
        dead.put("address", "127.0.0.1");
        dead.put("latencyPort", 5005); // the peer's UDP port: no TCP ping is answered there
        dead.put("type", Target.TargetType.TILETON_TCP.getCode());
        dead.markSaved();
        Target.targetGroups.get(0).add(0, dead);
        BestTargetTest test = ParseHelper.newBestTargetTest();
        // An interrupted wait for targetsMulti brings no groups back, as an empty reply does.
        Thread.currentThread().interrupt();
        test.execute();
        test.finish();

        assertTrue(test.getTargets() == Target.targetGroups && !test.isFallback());
        assertTrue(test.getSummary(), test.hasBestTarget() && test.getSummary().startsWith("dead: ERR"));
        assertTrue(test.getBestTarget().getName(), listed.stream().anyMatch(target -> target == test.getBestTarget()));
    }
}
