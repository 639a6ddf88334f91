/*
 * Drives a repeating network test loop as a state machine whose triggers are all posted through
 * the TaskScheduler, so each transition runs after the current one finishes. START moves
 * INITIALIZED to STARTED, which saves the schedule, may begin observing location and then goes
 * straight to RUNNING. RUNNING starts one test and waits for its callback or a 10-minute timeout.
 * done then either ends the loop or arms the interval timer, and the timer leads back to RUNNING
 * through WAITING_FOR_LOCATION when a minimum distance is set. Leaving STARTED clears the timers,
 * location observation and the persisted started flag.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.config.TestFactory;
import app.latency.manager.TestManager;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationSample;
import org.app.core.location.LocationTracker;
import app.log.AppLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

import lib.fsm.state.machine.StateMachine;
import lib.fsm.state.machine.logging.TraceLogger;

import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.signal.SignalStore;

public class TestScheduler {

    public static final String TAG = TestScheduler.class.getSimpleName();
    public static final int DEFAULT_TEST_TIMEOUT_MS = 10 * 60 * 1000;
    private final TriggerWithParameters1<TestSchedule, State, Trigger> START = new TriggerWithParameters1<>(Trigger.START, TestSchedule.class);
    private final TestManager testManager;
    private final LocalBroadcastManager localBroadcastManager;
    private final LocationTracker locationLibrary;
    private final TaskScheduler scheduler;
    private final TestFactory templateManager;
    private final MainThreadDispatcher liveDataHelper;
    private final SignalStore signalStore;
    private final ScheduleStore testScheduleStore;
    private final StateMachine<State, Trigger> stateMachine;
    /**
     * Both timer Runnables are kept as fields so cleanAll and done can cancel them by identity.
     */
    private final Runnable timeoutRunnable = () -> fire(Trigger.TIMEOUT);
    private final Runnable testRunnable = () -> fire(Trigger.TIMER);
    private final Observer<LocationSample> locationObserver = locationTrackerState -> fire(Trigger.LOCATION);
    // values
    private volatile TestSchedule schedule;
    /**
     * Schedule as passed to the last START; it is kept after stopping so getCurrentSchedule can
     * still report it.
     */
    private TestSchedule initialTestSchedule;
    /**
     * Location where the last test began, used as the reference point for the minimum distance.
     */
    private volatile LocationSample lastLocation;
    private volatile State currentState;

    public TestScheduler(TestManager testManager, LocalBroadcastManager localBroadcastManager,
                         LocationTracker locationLibrary, TaskScheduler scheduler,
                         TestFactory templateManager, MainThreadDispatcher liveDataHelper,
                         SignalStore signalStore, ScheduleStore testScheduleStore) {
        this.testManager = testManager;
        this.localBroadcastManager = localBroadcastManager;
        this.locationLibrary = locationLibrary;
        this.scheduler = scheduler;
        this.templateManager = templateManager;
        this.liveDataHelper = liveDataHelper;
        this.signalStore = signalStore;
        this.testScheduleStore = testScheduleStore;

        // Publishes each state change as LiveData under TEST_SCHEDULER_STATE; postValue lets
        // transitions run off the main thread.
        MutableLiveData<State> signal = new MutableLiveData<>(State.NEW);
        signalStore.registerSignal(signalStore.TEST_SCHEDULER_STATE, signal);

        this.stateMachine = createMachine(() -> currentState, state -> {
            currentState = state;
            signal.postValue(state);
        });
        // Posted, so the machine stays in NEW until the scheduler runs this trigger; triggers
        // posted later are handled after it.
        fire(Trigger.INIT);
    }

    private void cleanAll() {
        scheduler.remove(timeoutRunnable);
        scheduler.remove(testRunnable);
    }

    private StateMachine<State, Trigger> createMachine(Func<State> state, Action1<State> stateSetter) {
        StateMachineConfig<State, Trigger> builder = new StateMachineConfig<>();
        // new -> initialized
        builder.configure(State.NEW)
                .permit(Trigger.INIT, State.INITIALIZED);

        // initialized
        builder.configure(State.INITIALIZED)
                .onEntryFrom(START, (schedule) -> fire(START, schedule), TestSchedule.class)
                .permitDynamic(START, (schedule) -> {
                    // Entering INITIALIZED because of START re-posts that same START. As a result,
                    // a START received while already started first tears down the old run through
                    // STARTED's exit and then begins the new one. A non-null schedule moves on to
                    // STARTED.
                    if (schedule != null) {
                        return State.STARTED;
                    }
                    return State.INITIALIZED;
                });

        // < started >
        builder.configure(State.STARTED)
                // start
                .onEntryFrom(START, (schedule) -> {
                    // Cancels timers and resets the distance reference so nothing from a previous
                    // run carries over, and persists the schedule for restore. It then fires DONE,
                    // which STARTED maps to RUNNING, so the first test starts at once.
                    AppLog.debug(TAG, "Scheduler started");
                    cleanAll();
                    lastLocation = null;
                    this.schedule = schedule;
                    this.initialTestSchedule = schedule;
                    saveState(true, this.schedule);
                    if (this.schedule.minDistanceEnabled) {
                        startLocation();
                    }
                    localBroadcastManager.sendBroadcast(new Intent("pl.rendator.rendator.scheduler.START"));
                    fire(Trigger.DONE);
                }, TestSchedule.class)
                .onExit(() -> {
                    // Runs only when leaving STARTED itself, that is on STOP, a restarting START,
                    // or done ending the loop, and not on moves between its substates.
                    this.schedule = null;
                    stopLocation();
                    cleanAll();
                    saveState(false, null);
                    AppLog.debug(TAG, "Scheduler stopped");
                    localBroadcastManager.sendBroadcast(new Intent("pl.rendator.rendator.scheduler.STOP"));
                })
                .permitDynamic(START, (schedule) -> State.INITIALIZED)
                .permit(Trigger.DONE, State.RUNNING)
                .permit(Trigger.STOP, State.INITIALIZED);

        // < started > -> waiting timer
        builder.configure(State.WAITING_FOR_TIMER)
                .substateOf(State.STARTED)
                .permitDynamicIf(Trigger.TIMER, () -> {
                    // The guard means a TIMER arriving while no schedule is set is not handled
                    // here. The distance check is skipped while no reference location exists, for
                    // example when the tracker had no sample when the previous test began.
                    if (lastLocation != null && schedule.minDistanceEnabled) {
                        return State.WAITING_FOR_LOCATION;
                    }
                    return State.RUNNING;
                }, () -> schedule != null)
                .ignore(Trigger.LOCATION);

        // < started > -> waiting location
        builder.configure(State.WAITING_FOR_LOCATION)
                .substateOf(State.STARTED)
                // timer
                .onEntryFrom(Trigger.TIMER, () -> fire(Trigger.LOCATION))
                // location
                .permitDynamic(Trigger.LOCATION, () -> {
                    // Re-evaluated on each LOCATION trigger, which fires once on entry from TIMER
                    // and then from the location observer; staying here does not fire LOCATION
                    // again, because the entry action is tied to TIMER. Example: with minDistance
                    // 100, a sample 40 m from lastLocation keeps waiting, and one 120 m away
                    // starts the test.
                    LocationSample location = locationLibrary.getLastSample();
                    // wait until a location is known and far enough from the last tested one
                    if (location == null) {
                        return State.WAITING_FOR_LOCATION;
                    } else if (lastLocation.distanceTo(location) < schedule.minDistance) {
                        return State.WAITING_FOR_LOCATION;
                    }

                    lastLocation = location;
                    return State.RUNNING;
                });

        // < started > -> running
        builder.configure(State.RUNNING)
                .substateOf(State.STARTED)
                .onEntry(() -> {
                    // Builds a test of the schedule's type from a copy of its params marked with
                    // the LOOP originator; the test manager calls back with DONE when the test
                    // completes.
                    TestSchedule schedule = this.schedule;
                    boolean started = testManager.startWithCallback(
                            (NetworkTest) templateManager.createOfType(
                                    schedule.testType,
                                    new TestParams.Builder(schedule.testParams)
                                            .setTestOriginator(TestOriginator.LOOP)
                                            .build(),
                                    false
                            ),
                            () -> fire(Trigger.DONE)
                    );
                    if (started) {
                        // The timeout covers a test that never calls back: after 600,000 ms,
                        // TIMEOUT leads to done just like a normal finish.
                        lastLocation = locationLibrary.getLastSample();
                        scheduler.postDelayed(DEFAULT_TEST_TIMEOUT_MS, timeoutRunnable);
                    } else {
                        AppLog.verbose(TAG, "Test manager busy/not ready - skipping this iteration");
                        // A skipped run still goes through done, so it uses up one count and waits
                        // a full interval before the next attempt.
                        fire(Trigger.DONE);
                    }
                })
                .permitDynamic(Trigger.DONE, this::done)
                .permitDynamic(Trigger.TIMEOUT, this::done)
                .ignore(Trigger.LOCATION);

        StateMachine<State, Trigger> sm = new StateMachine<>(State.NEW, state, stateSetter, builder);
        sm.onUnhandledTrigger((s, t) -> AppLog.verbose(TAG, "State " + s + " does not support trigger " + t));
        sm.setLogger(new TraceLogger() {
            @Override
            public void log(String id, String o) {
                AppLog.debug(TAG, o);
            }
        });

        return sm;
    }

    // -------------------------
    // logic
    // -------------------------

    private State done() {
        // Cancels both timers so the pending TIMEOUT of the finished test cannot fire later.
        scheduler.remove(timeoutRunnable);
        scheduler.remove(testRunnable);

        // Example: a maxCount of 3 is lowered to 2 and then to 1 after the first two runs, and the
        // third run ends the loop, so three tests run in total. Returning INITIALIZED leaves
        // STARTED and runs its exit cleanup.
        if (isLastIteration(schedule)) {
            AppLog.debug(TAG, "Loop finished - stopping scheduler");
            return State.INITIALIZED;
        } else {
            if (schedule.maxCountEnabled) {
                // The rebuilt copy is saved so that a restore resumes with the remaining count.
                schedule = new TestSchedule.Builder(schedule)
                        .setMaxCount(schedule.maxCount - 1)
                        .build();
                saveState(true, schedule);
                localBroadcastManager.sendBroadcast(new Intent("pl.rendator.rendator.scheduler.UPDATED"));
            }
            // The next TIMER fires after the interval, measured from the end of this run.
            scheduler.postDelayed(schedule.interval, testRunnable);
            return State.WAITING_FOR_TIMER;
        }
    }

    // -------------------------
    // events
    // -------------------------

    private <T> void fire(final TriggerWithParameters1<T, State, Trigger> event, final T payload) {
        // Triggers are always posted and never fired directly, so triggers raised inside entry
        // actions are handled after the current transition completes.
        scheduler.post(() -> stateMachine.fire(event, payload));
    }

    private void fire(final Trigger trigger) {
        scheduler.post(() -> stateMachine.fire(trigger));
    }

    private boolean isLastIteration(TestSchedule schedule) {
        return schedule.maxCountEnabled && schedule.maxCount <= 1;
    }

    private void saveState(boolean started, TestSchedule schedule) {
        testScheduleStore.save(started, schedule);
    }

    // -------------------------
    // location
    // -------------------------

    private void startLocation() {
        // Every sample on the shared LOCATION LiveData fires LOCATION, but only
        // WAITING_FOR_LOCATION acts on it, since RUNNING and WAITING_FOR_TIMER ignore it.
        liveDataHelper.observeForever(signalStore.LOCATION.getValue(), locationObserver);
    }

    private void stopLocation() {
        liveDataHelper.removeObserver(signalStore.LOCATION.getValue(), locationObserver);
    }

    // -------------------------
    // public
    // -------------------------

    public TestSchedule getCurrentSchedule() {
        // Returns null before any start. After stopping, it returns the schedule the last run
        // began with rather than the decremented copy.
        return schedule != null ? schedule : initialTestSchedule;
    }

    public boolean isStarted() {
        return stateMachine.isInState(TestScheduler.State.STARTED);
    }

    /**
     * Starts again only when the store holds a schedule saved as started; the run resumes with the
     * remaining count that was saved.
     */
    public void restore() {
        TestSchedule testSchedule = testScheduleStore.load();
        if (testSchedule != null) {
            fire(START, testSchedule);
        }
    }


    public void start(TestSchedule testSchedule) {
        AppLog.debug(TAG, "Starting test scheduler with schedule: " + testSchedule);
        fire(START, testSchedule);
    }

    public void stop() {
        AppLog.debug(TAG, "Stopping test scheduler");
        fire(Trigger.STOP);
    }

    // -------------------------
    // states / triggers
    // -------------------------

    public enum State {
        NEW,
        INITIALIZED,
        STARTED,
        WAITING_FOR_TIMER,
        WAITING_FOR_LOCATION,
        RUNNING
    }

    private enum Trigger {
        INIT,
        START,
        TIMER,
        LOCATION,
        DONE,
        STOP,
        TIMEOUT
    }
}
