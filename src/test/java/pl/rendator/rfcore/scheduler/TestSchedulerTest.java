package pl.rendator.rfcore.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.latency.manager.TestManager;
import app.reflect.DirectAccessor;
import app.livedata.LiveDataTransformerFactory;
import app.livedata.MainThreadDispatcher;
import app.livedata.MainThreadDispatcherFactory;
import app.benchmark.tests.config.TestFactory;
import org.app.core.location.LocationTracker;
import org.app.core.location.LocationTrackerFactory;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalStoreFactory;

@RunWith(RobolectricTestRunner.class)
public class TestSchedulerTest {

    /** Each test the loop hands to the test manager (stood in for here); onDone ends that test. */
    private final List<TestManager.TestDoneListener> runs = new ArrayList<>();
    private ScheduleStore store;
    private TestScheduler loop;
    private LocationTracker tracker;
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SignalStore signals = SignalStoreFactory.newInstance(new DirectAccessor());
        TaskScheduler scheduler = ServiceSchedulerFactory.newInstance(context);
        MainThreadDispatcher dispatcher = MainThreadDispatcherFactory.newInstance(scheduler);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        store = ScheduleStoreFactory.newInstance(context.getSharedPreferences("ServicePreferences", 0));
        TestManager manager = new TestManager(null, broadcasts, null, dispatcher, null, null, null, signals) {
            @Override
            public boolean startWithCallback(NetworkTest<? extends NamedTask> test, TestDoneListener listener) {
                runs.add(listener);
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tracker = LocationTrackerFactory.newInstance(context, broadcasts, signals, dispatcher,
                LiveDataTransformerFactory.newInstance(dispatcher), scheduler);
        // The stand-in manager never runs what it is given, so no test object is built.
        loop = TestSchedulerFactory.newInstance(manager, broadcasts, tracker, scheduler, new TestFactory(null, null, signals) {
                    @Override
                    public NetworkTest<? extends NamedTask> createOfType(TestType type, TestParams params, boolean delegate) {
                        return null;
                    }
                }, dispatcher, signals, store);
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loopWaitsTheIntervalBetweenTestsAndStopsAfterTheLastCount() {
        loop.start(new TestSchedule.Builder().setTestType(TestType.PING).setInterval(60_000).setMaxCount(2).build());
        idle(0);
        assertEquals("the first test runs at once", 1, runs.size());
        assertTrue(loop.isStarted());

        runs.get(0).onDone();
        idle(59_000);
        assertEquals(1, runs.size());
        assertEquals(1, store.load().maxCount);
        idle(1_000);
        assertEquals(2, runs.size());

        runs.get(1).onDone();
        idle(60_000);
        assertEquals(2, runs.size());
        assertFalse(loop.isStarted());
        assertNull(store.load());
    }

    private void moveTo(double latitude) {
        idle(1_000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setAccuracy(5);
        location.setTime(fixTime += 1_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle(0);
    }

    @Test
    public void nextTestWaitsUntilTheDeviceHasMovedTheMinimumDistance() {
        tracker.start(LocationTracker.LocationPriority.HIGH);
        idle(0);
        moveTo(0);
        loop.start(new TestSchedule.Builder().setTestType(TestType.PING).setInterval(60_000).setMinDistance(100).build());
        idle(0);
        runs.get(0).onDone();
        idle(60_000);
        assertEquals(1, runs.size());
        moveTo(0.0005); // about 55 m north
        assertEquals(1, runs.size());
        moveTo(0.0015); // about 165 m from the first test's position
        assertEquals(2, runs.size());
    }
}
