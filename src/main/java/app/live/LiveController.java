/*
 * Runs the periodic alive exchange with the backend. Each round fetches the identifier through
 * IdFetcher, sends status, signal values and test state to the "iamAlive" function, and then
 * applies the returned email and command. The command can stop tests, start a scheduled series,
 * launch a single network test or script, change the report interval, or force high accuracy in
 * the GSM service. One Runnable on the TaskScheduler drives the rounds. Broadcasts, a permission
 * change and refreshNow start a round early, and ticks are posted only between start and stop.
 */
package app.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import java.util.Map;

import app.ConfigManager;
import app.identity.IdFetcher;
import app.latency.manager.TestManager;
import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;
import app.log.AppLog;
import app.model.ParseRepository;
import app.model.ValueMap;
import app.command.condition.ParseCommand;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.config.TestFactory;
import app.parse.Bootstrap;

import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.service.GsmServiceConnector;

public class LiveController {
    public static final String TAG = "f";
    private final ConfigManager appInfo;
    private String email;
    private String lastCommandId;
    private String lastEmail;
    private final IdFetcher idFetcher;
    /**
     * Report period in milliseconds. It is sent to the server in seconds (60000 becomes 60) and
     * kept between 10 seconds and 24 hours by clampInterval.
     */
    private int intervalMillis = 60000;
    private final TestManager deviceSession;
    private final TestFactory commandFactory;
    private final ParseRepository client;
    private final GsmServiceConnector serviceBinder;
    private final TaskScheduler timer;
    private final TestScheduler testScheduler;
    private final SignalStore signalStore;
    private final SignalStore.Signal<?>[] signals;
    private final SignalMonitor signalSource;
    /**
     * Null until the first successful ID fetch; while it is null, the next round is scheduled
     * after 30 seconds instead of the interval.
     */
    private String userId;
    /**
     * Gate for scheduleAfter: while false, nothing is posted, though a round started by a
     * broadcast or refreshNow still sends its report.
     */
    private boolean running = false;

    /**
     * A single shared instance, so that timer.remove can find and cancel the callback posted
     * earlier.
     */
    private final Runnable refreshTask = () -> onTick();

    public LiveController(
            ConfigManager appInfo,
            LocalBroadcastManager broadcastManager,
            IdFetcher idFetcher,
            TestManager deviceSession,
            TestScheduler testScheduler,
            SignalMonitor signalSource,
            TestFactory commandFactory,
            ParseRepository client,
            GsmServiceConnector serviceBinder,
            MainThreadDispatcher dispatcher,
            TaskScheduler timer,
            LiveDataTransformer transformer,
            SignalStore signalStore
    ) {
        this.appInfo = appInfo;
        this.idFetcher = idFetcher;
        this.deviceSession = deviceSession;
        this.testScheduler = testScheduler;
        this.signalSource = signalSource;
        this.commandFactory = commandFactory;
        this.client = client;
        this.serviceBinder = serviceBinder;
        this.timer = timer;
        this.signalStore = signalStore;

        this.signals = new SignalStore.Signal[]{
                signalStore.IS_CHARGING,
                signalStore.BATTERY_PERCENTAGE,
                signalStore.TEST_SCHEDULER_STATE
        };

        // Any of these three broadcasts cancels the pending tick and runs a round at once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.rendator.rendator.scheduler.START");
        filter.addAction("pl.rendator.rendator.scheduler.STOP");
        filter.addAction("pl.rendator.rfcore.live.REFRESH");
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LiveController.this.restartLive();
            }
        }, filter);
        MainThreadDispatcher mainThreadDispatcher = dispatcher;
        // Restarts only when the minimal-permission value turns true; distinctUntilChanged drops
        // repeats of the same value.
        mainThreadDispatcher.observeForever(
                transformer.distinctUntilChanged(signalStore.PERMISSION_MINIMAL.getValue()),
                b -> LiveController.this.onPermissionChanged(b)
        );

        // This observer only logs and starts no round.
        mainThreadDispatcher.observeForever(
                SignalStore.toLiveDataGroup(this.signals),
                a -> AppLog.debug(TAG, "Live extra info signal updated")
        );
    }

    /**
     * Posts a long fallback tick first, so the loop goes on even if neither the ID fetch nor the
     * alive call completes; sendAlive and the response handler later replace it. The continuation
     * runs on both success and failure, so onAliveResponse reschedules either way.
     */
    private void updateLive() {
        AppLog.debug(TAG, "Updating live");
        scheduleDelayed();
        this.idFetcher
                .getId()
                .onSuccessTask(id -> sendAlive(id))
                .continueWith(new TaskContinuation(this));
    }

    private synchronized void cancelTick() {
        this.timer.remove(this.refreshTask);
    }

    /**
     * Cancelling first keeps the old tick from staying pending next to the one updateLive posts.
     */
    private synchronized void restartLive() {
        cancelTick();
        updateLive();
    }

    private void onPermissionChanged(Boolean isMinimal) {
        if (Boolean.TRUE.equals(isMinimal)) {
            restartLive();
        }
    }

    private void onTick() {
        updateLive();
    }

    /**
     * Receives the task from IdFetcher, stores the ID and swaps the fallback tick for a regular
     * one before sending, so a lost reply still leads to the next round after the normal interval.
     */
    private Task sendAlive(Task<String> id) {
        this.userId = id.getResult();
        rescheduleTick();
        ConfigManager.SessionState state = this.appInfo.getState();
        ValueMap params = new LiveParams(
                this.userId,
                this.email,
                this.intervalMillis / 1000,
                this.lastCommandId,
                this.deviceSession.getTestQueue(),
                this.testScheduler,
                this.signalSource.getSignalData(),
                state.getLiveFields(),
                this.signalStore,
                this.signals
        );
        return this.client.callFunction("iamAlive", params.getValues());
    }

    /**
     * Runs for success and failure alike; on failure nothing is applied, but the next tick is
     * still scheduled, for example after 30 seconds when no ID was obtained.
     */
    private Void onAliveResponse(Task<Map<String, Object>> response) {
        AppLog.debug(TAG, "Live response " + !response.isFaulted());
        if (!response.isFaulted()) {
            LiveInfoResponse map = new LiveInfoResponse((Map) response.getResult());
            if (map.hasEmail()) {
                applyEmail(map.getEmail());
            }
            applyResponse(map.getCommand());
        }
        rescheduleTick();
        return null;
    }

    /**
     * Example: a command interval of 5 seconds gives 5000 ms and is raised to 10000; 120 seconds
     * stays at 120000; 100000 seconds (100000000 ms) is lowered to 86400000.
     */
    private int clampInterval(int intervalMs) {
        if (intervalMs < 10000) {
            return 10000;
        }
        if (intervalMs > 86400000) {
            return 86400000;
        }
        return intervalMs;
    }

    private synchronized void rescheduleTick() {
        cancelTick();
        scheduleRegular();
    }

    /**
     * The command ID is stored first, so the next report sends it as lastCommandId; a new interval
     * takes effect with the tick that onAliveResponse schedules right after.
     */
    private void applyResponse(ParseCommand command) {
        if (command == null) {
            return;
        }
        this.lastCommandId = command.getObjectId();
        if (command.hasLiveInterval()) {
            this.intervalMillis = clampInterval(command.getLiveInterval() * 1000);
        }
        executeCommand(command);
        if (command.hasHighAccuracy()) {
            setServiceEnabled(command.isHighAccuracy());
        }
    }

    /**
     * Only one branch runs, in this order of priority: an action, a schedule, a single test type,
     * a script. The test and script branches also need the command's condition to match. Of the
     * actions, only STOP has an effect, and it stops both the scheduler and the running session.
     */
    private void executeCommand(ParseCommand command) {
        if (command.hasAction()) {
            switch (command.getAction()) {
                case STOP:
                    this.testScheduler.stop();
                    this.deviceSession.stop();
                    return;
                default:
                    return;
            }
        } else if (command.hasSchedule()) {
            // The schedule interval arrives in seconds, so 15 becomes 15000 ms; fields that are
            // not set keep the builder's defaults.
            TestSchedule.Builder builder = new TestSchedule.Builder();
            if (command.hasScheduleInterval()) {
                builder.setInterval(command.getScheduleInterval() * 1000);
            }
            if (command.hasScheduleMinDistance()) {
                builder.setMinDistance(command.getScheduleMinDistance());
            }
            if (command.hasScheduleMaxCount()) {
                builder.setMaxCount(command.getScheduleMaxCount());
            }
            if (command.hasTest()) {
                builder.setTestType(command.getTestType());
            }
            builder.setTestParams(command.getTestParams());
            this.testScheduler.start(builder.build());
        } else if (command.hasTest() && command.getCondition().matches()) {
            switch (command.getTestType()) {
                // Feedback is not a network test; it is reported through the global component,
                // which Bootstrap.init must already have set.
                case FEEDBACK:
                    Bootstrap.instance.getEventReporter().report("live " + command.getObjectId());
                    return;
                case VKONTAKTE:
                case YOUTUBE:
                case FULL_AND_VIDEO:
                case VKONTAKTE_PRO:
                case FULL_AND_VKONTAKTE:
                case PING:
                case FULL:
                case YOUTUBE_PRO:
                case FULL_AND_YOUTUBE:
                case FULL_AND_VIDEO_PRO:
                case FULL_AND_YOUTUBE_PRO:
                case FULL_AND_VKONTAKTE_PRO:
                    // Each listed type builds a NetworkTest from the factory with the command's
                    // parameters and loop flag; types not listed are ignored.
                    this.deviceSession.start((NetworkTest) this.commandFactory.createOfType(command.getTestType(), command.getTestParams(), command.isTestLoop()));
                    return;
                default:
                    return;
            }
        } else if (command.hasScript() && command.getCondition().matches()) {
            this.deviceSession.start(this.commandFactory.create(command.getScript().getScript(), command.getTestParams(), command.isTestLoop()));
        }
    }

    /**
     * Waits 30 seconds until an ID is known, then the current interval.
     */
    private synchronized void scheduleRegular() {
        int delay;
        if (this.userId == null) {
            delay = 30000;
        } else {
            delay = this.intervalMillis;
        }
        scheduleAfter((long) delay);
    }

    private synchronized void scheduleAfter(long delayMs) {
        if (this.running) {
            this.timer.postDelayed(delayMs, this.refreshTask);
        }
    }

    /**
     * Fallback delay: 30 seconds without an ID, otherwise five minutes plus the interval, for
     * example 360000 ms with the default 60000.
     */
    private synchronized void scheduleDelayed() {
        scheduleAfter((long) (this.userId == null ? 30000 : 300000 + this.intervalMillis));
    }

    private void setServiceEnabled(boolean enabled) {
        this.serviceBinder.getService().setHighForced(enabled);
    }

    /**
     * An email from a response replaces any value set through setEmail and is sent in the
     * following reports.
     */
    private void applyEmail(String email) {
        if (this.lastEmail == email) {
            return;
        }
        this.email = email;
        this.lastEmail = email;
    }

    /**
     * Clears the running flag and cancels the pending tick; a round already in flight still
     * completes, but it posts no further tick.
     */
    public synchronized void stop() {
        if (this.running) {
            this.running = false;
            cancelTick();
        }
    }

    public String getEmail() {
        return this.email;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Entry point for TaskContinuation once the alive chain has completed.
     */
    public Void onTaskDone(Task task) {
        onAliveResponse(task);
        return null;
    }

    /**
     * Runs a round at once without cancelling the tick that is already pending.
     */
    public void refreshNow() {
        updateLive();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Only the first call after construction or stop begins a round; further calls while running
     * do nothing.
     */
    public void start() {
        if (!this.running) {
            this.running = true;
            updateLive();
        }
    }
}
