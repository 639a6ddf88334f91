/*
 * Runs as a long-lived Android service that collects cellular signal, location and traffic
 * readings, turns them into stored measurements, and tunes location accuracy by power,
 * UI-foreground and signal activity. A state machine, configured with stateless4j's
 * StateMachineConfig and created in onCreate, drives the lifecycle: onStartCommand fires START,
 * startAction runs StartupTask, and StartupTask initializes the session in the background,
 * registers listeners and fires DONE into a RUNNING substate chosen by stateSupplier. Phone,
 * location and signal-store callbacks all funnel into scheduleUpdate, which posts
 * extractionRunnable at most once per pending window. That runnable checks freshness in canExtract
 * and hands a MeasurementTask to an AsyncTask, which stores and broadcasts the result. EXIT leads
 * through EXITING, which waits for record export, to CLOSING, which tears listeners down and stops
 * the service.
 */
package pl.rendator.rfcore.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LifecycleService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Func;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import lib.fsm.state.machine.StateMachine;
import lib.fsm.state.machine.logging.TraceLogger;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pl.rendator.rendator.R;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;
import pl.rendator.rfcore.signal.CellPolicy;
import pl.rendator.rfcore.signal.DeviceState;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.NetworkTraffic;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.LocationInfo;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.provider.CellState;
import pl.rendator.rfcore.signal.value.SignalValue;

import app.BenchmarkConfig;
import app.ConfigManager;
import app.ConfigManager.SessionState;
import app.livedata.GroupedLiveData;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationSample;
import org.app.core.location.LocationTracker;
import app.log.AppLog;
import app.model.export.ExportTask;
import app.benchmark.tests.NetworkTest;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.History;
import app.task.core.TaskRunner;
import app.telemetry.logging.Logger;
import app.traffic.TrafficCounter;
import app.traffic.TrafficMonitor;
import app.traffic.TrafficMonitorProvider;

/**
 * Extends LifecycleService so the service itself can be passed as the lifecycle owner of the
 * LiveData observers registered in StartupTask.
 */
public class GsmService extends LifecycleService {
    public static final String TAG = GsmService.class.getSimpleName();
    /**
     * Local broadcast action; subscriptionReceiver reacts to it by exporting signals through
     * handleSubscriptionChange.
     */
    private static final String GLOBAL_SUBSCRIPTION_CHANGED = "pl.rendator.rendator.subscription.CHANGED";
    /**
     * Preference key that keeps highForced across service restarts; setHighForced writes it and
     * StartupTask.onPostExecute reads it back before the first mode is chosen.
     */
    private static final String SETTINGS_HIGH_FORCED = "SETTINGS_HIGH_FORCED";
    /**
     * Local broadcast action sent after a measurement has been stored; its date extra is the
     * measurement timestamp.
     */
    private static final String BROADCAST_GSM_DATA = "newGsmData";
    /**
     * Local broadcast action sent after every scheduled extraction, even a discarded one; its date
     * extra is scheduledAt.
     */
    private static final String BROADCAST_GSM_SIGNAL = "newGsmSignal";
    private static final String BROADCAST_PARAM_DATE = "date";
    /**
     * Sent once at the end of StartupTask.onPostExecute, also when a SecurityException cut the
     * setup short.
     */
    private static final String BROADCAST_INITIALIZED = "pl.rendator.rendator.INITIALIZED";
    /**
     * maksymalny wiek pozycji, przy którym pomiar jest jeszcze zapisywany
     */
    private static final long LOCATION_CHANGE_IGNORE_WINDOW_MILLIS = 60 * 1000;
    /**
     * maksymalny czas przerwy między kolejnymi ekstrakcjami pomiaru
     */
    private static final long SIGNAL_SAMPLE_MAX_DRIFT = 2 * 60 * 1000;
    /**
     * maksymalny wiek odczytu siły sygnału
     */
    private static final long MAX_TEST_AGE_MILLIS = 15 * 1000;
    /**
     * odstęp między ekstrakcjami, po którym zgłaszany jest timeout pomiaru
     */
    private static final long MEASUREMENT_TIMEOUT_MILLIS = SIGNAL_SAMPLE_MAX_DRIFT;
    /**
     * czas, po którym przechodzimy do trybu o najniższej dokładności
     */
    private static final long DORMANT_TIMEOUT_MILLIS = 300_000L;
    /**
     * The interval after which we want to change the mode of operation.
     */
    private static final long MODE_CHANGE_TIMEOUT_MILLIS = 10_000L;
    /**
     * Wyznacza stan docelowy: UI na pierwszym planie, wymuszona wysoka dokładność,
     * zasilanie podłączone albo tryb oszczędny.
     */
    Func<RunState> stateSupplier = new Func<RunState>() {
        @Override
        public RunState call() {
            // The order of the checks sets the priority: a foreground UI beats forced high
            // accuracy, which beats external power. For example, with the UI in the foreground and
            // the device unplugged the result is HIGH_UI; with the UI hidden, highForced false and
            // power connected it is HIGH.
            if (signalStore.SYSTEM_FOREGROUND.getValue().getValue()) {
                return RunState.HIGH_UI;
            } else if (highForced) {
                return RunState.HIGH_FORCED;
            } else if (pluggedIn) {
                return RunState.HIGH;
            } else {
                return RunState.LOW;
            }
        }
    };
    /**
     * Prosta maszyna stanów
     */
    private StateMachine<RunState, Trigger> stateMachine;
    /**
     * Taken when an update is scheduled, not when the extraction runs, and used both as the
     * measurement timestamp and as the signal broadcast date, so a measurement is stamped up to
     * one update interval before its data was read.
     */
    private long scheduledAt;
    private LocationTracker locationTracker;
    /**
     * Traffic counters from the session's TrafficMonitorProvider; refreshCellInfo combines them
     * with networkSpeedMonitor into a NetworkTraffic value.
     */
    private TrafficCounter networkInfo;
    private TrafficMonitor networkSpeedMonitor;
    private BenchmarkConfig appConfig;
    private Logger logger;
    private NotificationManager notificationManager;
    /**
     * Bound to the main looper so closeAction can request a toast from any thread; arg1 carries
     * the string resource id.
     */
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(GsmService.this, msg.arg1, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Bound to the looper of the thread that constructs the service; it runs the ping-test retries
     * scheduled by scheduleRetry.
     */
    private final Handler retryHandler = new Handler();
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-checks whether the session is loaded; if not, startFirstTest schedules the next
            // retry with a doubled delay.
            startFirstTest();
        }
    };
    /**
     * przekazuje triggery do maszyny stanów w głównym wątku
     */
    private final Handler stateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Reverses the ordinal encoding done in sendTrigger; arg1 must hold a valid Trigger
            // ordinal.
            stateMachine.fire(Trigger.values()[msg.arg1]);
        }
    };
    /**
     * Holds the 10 s mode-change timer used by HIGH_TO_LOW and LOW_TO_HIGH; their exit actions
     * remove the pending runnable.
     */
    private final Handler modeTimerHandler = new Handler();
    private final Runnable modeTimerRunnable = new Runnable() {

        @Override
        public void run() {
            // Only HIGH_TO_LOW (to LOW) and LOW_TO_HIGH (to HIGH) permit DONE_MODE_TIMER; in any
            // other state the unhandled-trigger logger records it.
            stateMachine.fire(Trigger.DONE_MODE_TIMER);
        }

    };
    private final IBinder binder = new LocalBinder();
    /**
     * Registered on the local broadcast manager in StartupTask.onPostExecute and unregistered in
     * closeAction.
     */
    private final BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == GLOBAL_SUBSCRIPTION_CHANGED) {
                handleSubscriptionChange();
            }
        }
    };
    /**
     * Holds the five-minute dormant timer armed on entry to LOW and restarted by handleDormancy.
     */
    private final Handler dormantHandler = new Handler();
    private final Runnable dormantRunnable = new Runnable() {
        @Override
        public void run() {
            // LOW moves to DORMANT on this trigger; LOW_TO_HIGH ignores it explicitly, and other
            // states only log it.
            stateMachine.fire(Trigger.DORMANT_ON);
        }
    };
    /**
     * Set on networkSpeedMonitor in StartupTask and cleared in closeAction.
     */
    private final TrafficMonitor.TrafficMonitorListener speedListener = new TrafficMonitor.TrafficMonitorListener() {
        @Override
        public void onSpeedUpdated(TrafficMonitor monitor) {
            AppLog.debug(TAG, "Network speed changed");
            // Pushes fresh traffic figures into the collector before the notification is redrawn,
            // so the speed icon uses the new values; the boolean result is not used here.
            refreshCellInfo();
            // při změně rychlostí chceme
            // posílat informaci do horního lišty
            refreshNotification();
        }
    };
    /**
     * Registered in StartupTask after the initial plug state is read from the sticky battery
     * intent; it keeps pluggedIn current for stateSupplier and the device state.
     */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "Power info obtained");
            if (intent.getAction() == Intent.ACTION_POWER_DISCONNECTED) {
                // The flag is updated before the trigger, so any later dynamic transition that
                // consults stateSupplier sees the new power state.
                pluggedIn = false;
                stateMachine.fire(Trigger.POWER_OFF);
            } else if (intent.getAction() == Intent.ACTION_POWER_CONNECTED) {
                pluggedIn = true;
                stateMachine.fire(Trigger.POWER_ON);
            }
            // Runs for every action the receiver gets, pushing the current screen and plug flags
            // into the collector.
            publishState();

        }
    };
    /**
     * screenOn only feeds the DeviceState attached to measurements; it does not drive the state
     * machine.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Intent.ACTION_SCREEN_OFF) {
                screenOn = false;
                AppLog.debug(TAG, "Interactive info obtained: OFF");
            } else if (intent.getAction() == Intent.ACTION_SCREEN_ON) {
                screenOn = true;
                AppLog.debug(TAG, "Interactive info obtained: ON");
            } else {
                AppLog.debug(TAG, "Interactive info obtained: OTHER");
            }
            publishState();
        }
    };
    /**
     * Null until StartupTask.onPostExecute; canExtract, scheduleUpdate and startFirstTest
     * dereference it.
     */
    private SessionState session;
    /**
     * ustawiane w <code>onCreate</code>; pomiary są zapisywane tylko gdy jest ustawione
     */
    private boolean started;
    /**
     * Set by scheduleUpdate and cleared at the end of extractionRunnable, so only one extraction
     * is queued at a time and triggers arriving in between are merged into it.
     */
    private AtomicBoolean updatePending;
    /**
     * Set to the creation time in onCreate so the first 15 s freshness window counts from startup;
     * afterwards it moves only when the strength value changes.
     */
    private long lastSignalTime;
    /**
     * Last strength value that counted as a change; isSignalChanged compares new readings against
     * it.
     */
    private SignalValue<Integer, Integer> lastStrength;
    private boolean pluggedIn;
    private boolean highForced;
    /**
     * Registers LiveData observers tied to this service's lifecycle.
     */
    private MainThreadDispatcher liveDataObserver;
    /**
     * Identyfikator zasobu tekstu aktualnie wyświetlanego w powiadomieniu.
     */
    private volatile int notificationTextId;
    /**
     * Provides Measurement snapshots and receives the policy, location, traffic and device state
     * gathered here.
     */
    private SignalMonitor signalCollector;
    private SignalStore signalStore;
    /**
     * Created lazily by getNotificationBuilder and reused for every notification afterwards.
     */
    NotificationCompat.Builder notificationBuilder;
    private StartupTask startupTask;
    private LocalBroadcastManager localBroadcaster;
    private boolean screenOn;
    /**
     * Built in onCreate; drives both the grouped LiveData that schedules updates and the JSON
     * snapshot attached to each measurement.
     */
    private SignalStore.Signal<?>[] watchedSignals;
    /**
     * Most recent sample seen by onLocationObtained; it is compared with the next one to drop
     * repeated fixes.
     */
    private LocationSample lastLocation;
    /**
     * Pozycja z ostatniej ekstrakcji pomiaru
     */
    private LocationSample extractedLocation;
    /**
     * Wyciąga pomiar i uruchamia jego zapis, po czym rozgłasza nowy sygnał.
     */
    private final Runnable extractionRunnable = new Runnable() {
        @Override
        public void run() {
            // canExtract is given the location used by the last accepted extraction, so a single
            // fix yields at most one stored measurement.
            if (canExtract(extractedLocation)) {
                long now = new Date().getTime();
                // The first run is skipped because lastExtractionMillis starts at 0. Example:
                // accepted extractions at 0 and 130 000 ms leave a gap of 130 s, over the 120 s
                // limit, so one error is logged; further late gaps stay silent until an on-time
                // extraction clears timeoutReported. Discarded extractions do not move
                // lastExtractionMillis, so they widen the gap.
                if (lastExtractionMillis > 0 && now - lastExtractionMillis > MEASUREMENT_TIMEOUT_MILLIS) {
                    if (!timeoutReported) {
                        AppLog.errorWithThrowable(TAG, "Measurement timeout",
                                new Exception("Measurement timeout"));
                        timeoutReported = true;
                    }
                } else {
                    timeoutReported = false;
                }
                lastExtractionMillis = now;
                Measurement measurement = signalCollector.getSignalData();
                // Captured right after the measurement is read; the next canExtract call compares
                // against this sample.
                extractedLocation = locationTracker.getLastSample();
                // Built here on the calling thread, so the measurement and its signal JSON reflect
                // the state at extraction time; only storing happens in the background.
                new MeasurementTask(
                        scheduledAt,
                        measurement.getLocation(),
                        measurement.getCell(),
                        measurement.getSignal(),
                        measurement.getNetwork(),
                        measurement.getSystem(),
                        measurement.getTraffic()
                ).execute();
            }
            // Sent whether or not the extraction passed canExtract, so listeners hear about every
            // scheduled update.
            broadcastGsmSignal(scheduledAt);
            // Cleared last so a trigger that arrives while this runnable runs schedules a new
            // extraction instead of being lost.
            updatePending.set(false);
        }
    };
    /**
     * Entry action of STARTING; setup continues in StartupTask, whose onPostExecute fires DONE or
     * PERMISSION_ERROR.
     */
    private final Action startAction = new Action() {
        @Override
        public void doIt() {
            logger = Bootstrap.instance.getTelemetry();
            logger.info("STARTING");
            AppLog.errorWithThrowable(TAG, "Starting service",
                    new Exception("Starting service"));
            // When Parse cannot be initialized, EXIT and DONE are queued through the handler and
            // run after this entry action returns: EXIT moves STARTING to STARTING_TO_EXIT and
            // DONE then moves that to EXITING.
            if (!ParseHelper.initializeParse(GsmService.this)) {
                sendTrigger(Trigger.EXIT);
                sendTrigger(Trigger.DONE);
                return;
            }

            // Paired with resumeApp in onDestroy.
            ConfigManager.getInstance().pauseApp();

            startupTask = new StartupTask();
            startupTask.execute();
        }
    };
    private final Action exitAction = new Action() {
        @Override
        public void doIt() {
            logger.info("EXITING");
            // The notification text changes only in debug builds, because updateNotification
            // returns early otherwise.
            updateNotification(pl.rendator.rendator.R.string.gsm_service_exiting);
            // Exit waits for the record export to report DONE or CANCEL and then posts DONE to
            // move from EXITING to CLOSING.
            Bootstrap.instance.getExportManager().exportRecords((event, request) ->
                                                                      onTaskEvent(event,
                                                                                request));
        }

        // Other export events are ignored; the service leaves EXITING only when the export reports
        // DONE or CANCEL.
        private void onTaskEvent(TaskRunner.TaskEvent event, ExportTask.ExportRequest request) {
            if (event == TaskRunner.TaskEvent.DONE || event == TaskRunner.TaskEvent.CANCEL) {
                sendTrigger(Trigger.DONE);
            }
        }
    };
    /**
     * Entry action of CLOSING, the final state, which permits no triggers.
     */
    private final Action closeAction = new Action() {
        @Override
        public void doIt() {
            if (notificationManager !=
                null) {
                notificationManager.cancelAll();
            }

            Bootstrap.instance.getTestManager().stop();
            signalCollector.stopListening();
            Bootstrap.instance.getLiveController().stop();
            if (locationTracker != null) {
                locationTracker.off();
            }
            if (subscriptionReceiver != null) {
                localBroadcaster.unregisterReceiver(subscriptionReceiver);
            }
            if (networkSpeedMonitor != null) {
                networkSpeedMonitor.setListener(null);
            }
            // unregisterSafely absorbs the failure when the receivers were never registered, as
            // after a SecurityException in StartupTask.
            unregisterSafely(powerReceiver);
            unregisterSafely(screenReceiver);
            // Flushes any queued crash reports before the service stops.
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            showToast(pl.rendator.rendator.R.string.gsm_service_stopped);
            // stopSelf leads to onDestroy, which repeats the receiver and listener cleanup;
            // unregisterSafely tolerates the second unregister.
            stopSelf();
        }
    };
    /**
     * Entry action of HIGH, the superstate of HIGH_TO_LOW, HIGH_FORCED and HIGH_UI; it restarts
     * the tracker at high priority.
     */
    private final Action highAccuracyAction = new Action() {
        @Override
        public void doIt() {
            AppLog.debug(TAG, "Setting accuracy to high");
            updateNotification(pl.rendator.rendator.R.string.gsm_service_high_accuracy);
            locationTracker.start(LocationTracker.LocationPriority.HIGH);
        }
    };
    /**
     * Entry action of LOW; the dormant timer it arms is removed by LOW's exit action, so leaving
     * LOW for any state other than its substate LOW_TO_HIGH cancels it.
     */
    private final Action lowAccuracyAction = new Action() {
        @Override
        public void doIt() {
            AppLog.debug(TAG, "Setting accuracy to low");
            updateNotification(pl.rendator.rendator.R.string.gsm_service_low_power);
            locationTracker.start(LocationTracker.LocationPriority.LOW);
            scheduleDormantTimer();
        }
    };
    /**
     * Entry action of DORMANT; the notification text is left unchanged.
     */
    private final Action veryLowAccuracyAction = new Action() {

        @Override
        public void doIt() {
            AppLog.debug(TAG, "Setting accuracy to very low");
            locationTracker.start(LocationTracker.LocationPriority.VERY_LOW);
        }
    };
    /**
     * Only updates the notification; leaving WAITING_FOR_PERMISSION needs START from
     * onStartCommand or EXIT.
     */
    private final Action permissionErrorAction = new Action() {
        @Override
        public void doIt() {
            updateNotification(R.string.gsm_service_permission_error);
        }
    };
    private final Action cancelDormantAction = new Action() {
        @Override
        public void doIt() {
            cancelDormantTimer();
        }
    };
    private final Action scheduleModeTimerAction = new Action() {
        @Override
        public void doIt() {
            // Runs on entry to HIGH_TO_LOW and LOW_TO_HIGH; if the power state flips back within
            // 10 s, the exit action removes the timer before it fires.
            AppLog.debug(TAG, "Accuracy mode change schedule: " + String.valueOf(stateMachine.getState()));
            modeTimerHandler.postDelayed(modeTimerRunnable, MODE_CHANGE_TIMEOUT_MILLIS);
        }
    };
    private final Action cancelModeTimerAction = new Action() {
        @Override
        public void doIt() {
            AppLog.debug(TAG, "Accuracy mode change cancel: " + String.valueOf(stateMachine.getState()));
            modeTimerHandler.removeCallbacks(modeTimerRunnable);
        }
    };
    /**
     * Inicjalizacja sesji w tle, a potem rejestracja nasłuchów i przejście do pracy.
     */
    private class StartupTask extends AsyncTask<Void, Void, SessionState> {
        /**
         * ConfigManager.initialize runs off the main thread; its SessionState is handed to
         * onPostExecute.
         */
        @Override
        protected SessionState doInBackground(Void... params) {
            return ConfigManager.getInstance().initialize();
        }

        /**
         * Runs on the main thread before the background work. UI_ON or UI_OFF fired while still
         * STARTING are not permitted there and are only logged; stateSupplier reads the current
         * foreground value when DONE fires.
         */
        @Override
        protected void onPreExecute() {
            GroupedLiveData signals = SignalStore.toLiveDataGroup(signalStore.values);
            liveDataObserver.observe(signals, GsmService.this, group -> AppLog.debug(TAG,
                                                                                     "Extra info signal updated"));
            liveDataObserver.observe(signalStore.SYSTEM_FOREGROUND.getValue(), GsmService.this,
                                     value -> onForegroundChanged(value));
        }

        /**
         * Runs on the main thread, so the receivers, observers and triggers set up here share the
         * thread with the state handler.
         */
        @Override
        protected void onPostExecute(SessionState result) {
            session = result;

            SharedPreferences sp = Bootstrap.instance.getSharedPreferences();
            // Restored before DONE so stateSupplier can pick HIGH_FORCED for the first running
            // state.
            highForced = sp.getBoolean(SETTINGS_HIGH_FORCED, false);

            locationTracker = Bootstrap.instance.getLocationTracker();
            locationTracker.setStateListener(state -> onPermissionState(state));
            // Starts at high priority before any mode exists; the entry action of the mode chosen
            // by DONE restarts the tracker with that mode's priority.
            locationTracker.start(LocationTracker.LocationPriority.HIGH);
            lastLocation = locationTracker.getLastSample();
            TrafficMonitorProvider notifier =
                    result.getNotifier();
            networkInfo = notifier.getCounters();
            networkSpeedMonitor = notifier.getMonitor();
            networkSpeedMonitor.setListener(speedListener);

            // A SecurityException skips the rest of the setup, including receivers and observers,
            // and moves the machine to WAITING_FOR_PERMISSION. The live controller, the
            // initialized broadcast and the scheduler restore below still run.
            try {
                // Listening starts first, then the permission check. If checkPermission fires
                // PERMISSION_ERROR, the machine is already in WAITING_FOR_PERMISSION when DONE
                // fires below, and that state only logs DONE as unhandled.
                startPhoneListening();

                // kontrola oprávnění
                checkPermission();

                ConfigManager.getInstance();

                // Seeds the collector with the last location known at startup, before any new fix
                // arrives.
                signalCollector.setNetworkInfo(lastLocation);

                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(GLOBAL_SUBSCRIPTION_CHANGED);
                localBroadcaster.registerReceiver(subscriptionReceiver, mFilter);
                liveDataObserver.observe(signalStore.LOCATION.getValue(), GsmService.this,
                                         location -> onLocation(location));
                liveDataObserver.observe(SignalStore.toLiveDataGroup(watchedSignals), GsmService.this,
                                         group -> onSignalsChanged(group));

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                registerReceiver(powerReceiver, filter);
                IntentFilter screenFilter = new IntentFilter();
                screenFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenReceiver, screenFilter);
                // The power receiver only reports later changes, so the current plug state is read
                // once from the sticky battery intent.
                pluggedIn = isPluggedIn();
                publishState();
                Bootstrap.instance.getExportManager().shouldAutoSave();
                // The first ping test runs only when the session result matches a ping;
                // startFirstTest retries until the session is loaded.
                if (result.matchesPing() ){
                    startFirstTest();
                }

                // DONE from STARTING is dynamic, so stateSupplier picks HIGH_UI, HIGH_FORCED, HIGH
                // or LOW from the flags set above.
                stateMachine.fire(Trigger.DONE);
            } catch (SecurityException e) {
                AppLog.debugWithThrowable(TAG, "Security exception", e);
                stateMachine.fire(Trigger.PERMISSION_ERROR);
            }
            // These three calls run after the try block, so they happen even when a
            // SecurityException moved the machine to WAITING_FOR_PERMISSION.
            Bootstrap.instance.getLiveController().start();
            broadcastInitialized();
            Bootstrap.instance.getTestScheduler().restore();
            super.onPostExecute(result);
        }

        private void onLocation(LocationSample newLocation) {
            onLocationObtained(newLocation);
        }

        private void onSignalsChanged(GroupedLiveData.Group group) {
            // Any change in the watched signal group only asks for an update; scheduleUpdate
            // merges bursts into one extraction.
            scheduleUpdate();
        }

        private void onPermissionState(LocationTracker.LocationState state) {
            // Other tracker states are ignored here; leaving WAITING_FOR_PERMISSION again needs
            // START.
            if (state == LocationTracker.LocationState.WAITING_FOR_PERMISSION) {
                stateMachine.fire(Trigger.PERMISSION_ERROR);
            }
        }

        private void onForegroundChanged(Boolean foreground) {
            // Only the RUNNING substates and HIGH_UI handle these; HIGH_UI re-evaluates
            // stateSupplier on UI_OFF.
            stateMachine.fire(foreground ? Trigger.UI_ON : Trigger.UI_OFF);
        }
    }

    /***
     * Zapis pomiaru w tle
     */
    private class MeasurementTask extends AsyncTask<Void, Void, Measurement> {
        private final Measurement measurement;

        /**
         * Runs on the thread that creates the task, so getSignalJson snapshots the watched signals
         * at extraction time, not when the background store runs.
         */
        public MeasurementTask(long now, LocationInfo
                snapshot, CellState cellInfo, CellPolicy policy, SignalState signalState,
                               DeviceState deviceState,
                               NetworkTraffic traffic) {
            measurement = Measurement.create(now, snapshot, cellInfo,
                                             policy, signalState, deviceState, traffic,
                                             getSignalJson());
        }

        @Override
        protected Measurement doInBackground(Void... voids) {
            AppLog.debug(GsmService.TAG, "Extracting measurement");
            // The measurement is stored only while the machine reports RUNNING, the superstate of
            // the HIGH, LOW and DORMANT modes; during WAITING_FOR_PERMISSION or EXITING it is
            // returned unstored.
            if (started && stateMachine.isInState(RunState.RUNNING)) {
                try {
                    // Handlers are looked up by class; any exception while adding is logged as
                    // lost data and does not reach onPostExecute.
                    session.getHandlers().get(Measurement.class).add(measurement);
                } catch (Exception e) {
                    AppLog.verbose(GsmService.TAG, "Measurement data lost: " + AppLog.describeException(e));
                }
            }
            return measurement;
        }

        @Override
        protected void onPostExecute(Measurement measurement) {
            // Checked again on the main thread, because the state can change while the background
            // store runs.
            if (stateMachine.isInState(RunState.RUNNING)) {
                broadcastGsmData(measurement.getTimestamp());
                Bootstrap.instance.getExportManager().shouldAutoSave();
                Bootstrap.instance.getExportManager().shouldAutoSave();
            }
            super.onPostExecute(measurement);
        }
    }

    /**
     * Sprawdza, czy siła sygnału i pozycja są wystarczająco świeże, żeby zapisać pomiar.
     */
    private boolean canExtract(LocationSample previousLocation) {
        // A disabled filter skips every check, including the duplicate-position check, so each
        // scheduled update is stored.
        if (session.isFilterDisabled()) {
            return true;
        }
        long now = new Date().getTime();
        // Example: the strength last changed at 100 000 ms and now is 115 000 ms; 15 000 is not
        // under 15 000, so the sample is stale. A strength that stays constant goes stale 15 s
        // after its last change, however often it is re-read.
        if (now - lastSignalTime >= MAX_TEST_AGE_MILLIS) {
            AppLog.debug(TAG, "Signal strength stale - extraction discarded");
            return false;
        }
        LocationSample current = locationTracker.getLastSample();
        if (current == null) {
            AppLog.debug(TAG, "Location unknown - extraction discarded");
            return false;
        }
        // Duplicates are detected by creation time, so the same fix is never stored twice even if
        // its other fields differ.
        if (previousLocation != null && previousLocation.getCreatedAt() == current.getCreatedAt()) {
            AppLog.debug(TAG, "Signal already extracted on this position - extraction discarded");
            return false;
        }
        // Both the sample's creation time and its fix time must be within 60 s. Example: now 200
        // 000, createdAt 150 000, time 130 000 gives 50 000 and 70 000, so the sample is rejected
        // as stale.
        if (now - current.getCreatedAt() <= LOCATION_CHANGE_IGNORE_WINDOW_MILLIS
                && now - current.getTime() <= LOCATION_CHANGE_IGNORE_WINDOW_MILLIS) {
            return true;
        }
        AppLog.debug(TAG, "Position stale - extraction discarded");
        return false;
    }

    /**
     * Sprawdza uprawnienia; przy ich braku przełącza maszynę stanów w PERMISSION_ERROR.
     */
    private boolean checkPermission() {
        // A false result from updateConnectionInfo is treated as a missing permission; the trigger
        // fires directly, so the transition runs inside the calling callback.
        final boolean permissionOK = signalCollector.updateConnectionInfo();
        if (!permissionOK) {
            stateMachine.fire(Trigger.PERMISSION_ERROR);
        }
        return permissionOK;
    }

    private JSONObject getSignalJson() {
        return Bootstrap.instance.getSignalStore().toJSON(watchedSignals);
    }

    private boolean refreshCellInfo() {
        try {
            // On a SecurityException the collector gets empty traffic, so later measurements still
            // have a traffic value.
            NetworkTraffic networkTraffic = NetworkTraffic.fromStats(networkInfo,
                                                                                      networkSpeedMonitor);
            signalCollector.onTrafficChanged(networkTraffic);
            return true;
        } catch (SecurityException ex) {
            AppLog.debug(TAG, "Security exception");
            signalCollector.onTrafficChanged(NetworkTraffic.createEmpty());
            return false;
        }
    }

    private void scheduleUpdate() {
        // compareAndSet lets only the first caller in a window post the runnable; for example,
        // with a 5 s interval, a location change and two strength changes within those 5 s produce
        // one extraction.
        if (!updatePending.compareAndSet(false, true)) {
            // již jsme schedulovali jeden update
            return;
        }
        AppLog.debug(TAG, "Scheduling update...");
        // The window's timestamp is fixed by its first trigger; later triggers in the same window
        // do not move it.
        scheduledAt = System.currentTimeMillis();
        Bootstrap.instance.getTaskScheduler().postDelayed(session.getUpdateInterval(), extractionRunnable);
    }

    /**
     * Uruchamia pierwszy test, gdy sesja jest załadowana; w przeciwnym razie ponawia próbę później.
     */
    private void startFirstTest() {
        // Retries until the session reports itself loaded; retryRunnable brings control back here.
        if (session.isLoaded()) {
            sendPingTest();
        } else {
            AppLog.debug(TAG, "Scheduling first test in: " + retryDelaySeconds + "s");
            scheduleRetry();
        }
    }

    private void sendPingTest() {
        TestParams params = new TestParams.Builder()
                .setTestOriginator(TestOriginator.SYSTEM)
                .build();

        // The factory result is cast to NetworkTest, so the factory must return that type for
        // PING.
        NetworkTest test = (NetworkTest) Bootstrap.instance.getTestFactory().createOfType(TestType.PING
                , params, false);
        Bootstrap.instance.getTestManager().start(test);
    }

    /**
     * Ponowienie z podwajanym opóźnieniem, maksymalnie 300 s.
     */
    private void scheduleRetry() {
        // The delay is posted before it is doubled and is never reset, so retries wait 2, 4, 8,
        // 16, 32, 64, 128, 256 s and then 300 s each time (512 is capped to 300).
        retryHandler.postDelayed(retryRunnable, retryDelaySeconds * 1000L);
        retryDelaySeconds *= 2;
        if (retryDelaySeconds > 300) {
            retryDelaySeconds = 300;
        }
    }

    /**
     * Zero means no accepted extraction yet, which turns off the timeout check in
     * extractionRunnable.
     */
    private long lastExtractionMillis = 0;
    private boolean timeoutReported = false;
    private long retryDelaySeconds = 2;

    private void onSignalStrengthUpdate() {
        SignalValue<Integer, Integer> newStrength =
                signalCollector.getSignalData().getSignal().getStrength();
        // Only a changed value refreshes lastSignalTime, schedules an update and affects dormancy;
        // a repeated value is logged and dropped.
        if (isSignalChanged(lastStrength, newStrength)) {
            lastSignalTime = new Date().getTime();
            lastStrength = newStrength;
            AppLog.debug(TAG, "Signal strength changed: " + newStrength.format());
            scheduleUpdate();
            handleDormancy();
        } else {
            AppLog.debug(TAG, "Signal strength not changed - discarding.");
        }
    }

    /**
     * W trybie LOW restartuje timer uśpienia, z trybu DORMANT wychodzi.
     */
    private void handleDormancy() {
        // getState gives the current leaf state, so LOW_TO_HIGH, HIGH and the other states fall
        // through to default and are left unchanged.
        switch (stateMachine.getState()) {
            case LOW:
                cancelDormantTimer();
                // postDelayed does not replace an earlier post, so cancelling first keeps only one
                // dormant timer pending and pushes its deadline five minutes past this change.
                scheduleDormantTimer();
                break;
            case DORMANT:
                stateMachine.fire(Trigger.DORMANT_OFF);
                break;
            default:
                break;
        }
    }

    private boolean isSignalChanged(SignalValue<Integer, Integer> s1,
                                    SignalValue<Integer, Integer> s2) {
        // Null readings and null values compare equal to each other: null to null is no change,
        // null to -85 is a change, -85 to null is a change, and -85 to -85 is no change.
        Integer value1 = s1 == null ? null : s1.getValue();
        Integer value2 = s2 == null ? null : s2.getValue();
        if (value1 == null) {
            return value2 != null;
        }
        return !value1.equals(value2);
    }

    private String createNotificationChannel() {
        // Notification channels exist from API 26; below that no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "pl.rendator.rendator.channelId";
            String channelName = "Main";
            NotificationChannel chan = new NotificationChannel(channelId,
                                                               channelName, NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            NotificationManager service =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(chan);

            return channelId;
        } else {
            return "";
        }

    }


    /**
     * Listener for the signal export started by handleSubscriptionChange. On STARTED or CANCEL
     * phone listening is restarted after the device info is refreshed; on DONE the conditional
     * export runs; other events are ignored.
     */
    private void onMeasurementState(TaskRunner.TaskEvent event,
                                    ExportTask.ExportRequest request) {
        switch (event) {
            case STARTED:
            case CANCEL:
                signalCollector.stopListening();
                ConfigManager.getInstance().updateDevice();
                startPhoneListening();
                break;
            case DONE:
                Bootstrap.instance.getExportManager().exportIfEnabled(null);
                break;
            default:
                break;
        }
    }

    private void broadcastGsmData(long date) {
        Intent data = new Intent(BROADCAST_GSM_DATA);
        data.putExtra(BROADCAST_PARAM_DATE, date);
        localBroadcaster.sendBroadcast(data);
    }

    private void broadcastGsmSignal(long date) {
        Intent data = new Intent(BROADCAST_GSM_SIGNAL);
        data.putExtra(BROADCAST_PARAM_DATE, date);
        localBroadcaster.sendBroadcast(data);
    }

    private void onLocationObtained(LocationSample sampleLocation) {
        AppLog.debug(TAG, "Location obtained: " + String.valueOf(sampleLocation));
        // The previous sample is kept only for the comparison below.
        LocationSample previous = lastLocation;
        lastLocation = sampleLocation;
        signalCollector.setNetworkInfo(sampleLocation);
        // Only getTime is compared here, unlike canExtract, which deduplicates on getCreatedAt. The
        // new sample is still stored and handed to the collector even when no update is scheduled.
        if (previous != null && previous.getTime() == sampleLocation.getTime()) {
            AppLog.debug(TAG, "Position not changed - update discarded");
            return;
        }
        scheduleUpdate();
    }

    // dormant state
    private void scheduleDormantTimer() {
        // Posts five minutes ahead on the creating thread's looper; DORMANT_ON only acts in LOW.
        dormantHandler.postDelayed(dormantRunnable, DORMANT_TIMEOUT_MILLIS);
    }

    private void cancelDormantTimer() {
        dormantHandler.removeCallbacks(dormantRunnable);
    }

    private void startPhoneListening() {
        // Every PhoneStateListener callback below is delivered through the collector's
        // registration.
        signalCollector.startListening(phoneListener);
    }

    final PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLog.debug(TAG, "Call state changed");
            // Schedules an update only when permissions are in place; otherwise checkPermission
            // has already fired PERMISSION_ERROR.
            if (checkPermission()) {
                scheduleUpdate();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrengths) {
            CellPolicy policy = CellPolicy.fromSignalStrength(signalStrengths,
                                                           Bootstrap.instance.getSignalStore());
            AppLog.debug(TAG, "Signal strength obtained: " + policy.getStrength().format());
            signalCollector.setPolicy(policy);
            onSignalStrengthUpdate();
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            AppLog.debug(TAG, "Service state changed");
            checkPermission();
            // Unlike onCallStateChanged, this schedules an update whatever the permission check
            // returns.
            scheduleUpdate();
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            AppLog.debug(TAG, "Data connection state changed");
            // Only re-checks permissions; no update is scheduled for data connection changes.
            checkPermission();
        }

    };

    private void unregisterSafely(BroadcastReceiver receiver) {
        // Receivers that were never registered make unregisterReceiver throw; the exception is
        // logged and swallowed so teardown continues.
        if (receiver == null) {
            return;
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Failed to unregister", e);
        }
    }

    private void publishState() {
        // Sends the current screen and plug flags to the collector; measurements carry the last
        // state published.
        signalCollector.setDeviceState(createDeviceState());
    }

    private DeviceState createDeviceState() {
        return DeviceState.of(screenOn, pluggedIn);
    }

    private synchronized void updateNotification(int currentTextResId) {
        // Outside debug builds no notification is posted and notificationTextId is not updated.
        if (!appConfig.debug) {
            return;
        }
        // Kept so refreshNotification can redraw with the same text when only the speed counter
        // changes.
        notificationTextId = currentTextResId;
        Notification notification = buildNotification(currentTextResId);
        try {
            // Uses the same id as startForeground, so this replaces the foreground notification
            // instead of adding one.
            notificationManager.notify(R.string.gsm_service_started, notification);
        } catch (Exception e) {
            AppLog.debug(TAG, "Error showing notification");
        }
    }

    private void refreshNotification() {
        updateNotification(notificationTextId);
    }

    private synchronized Notification buildNotification(int textId) {
        CharSequence text = getText(textId);
        Notification notification;
        final NotificationCompat.Builder builder;
        builder = getNotificationBuilder();
        // An inactive config shows the plain app icon; an active one shows a level icon scaled to
        // the current speed.
        if (!appConfig.isActive()) {
            builder.setSmallIcon(getApplicationInfo().icon);
        } else {
            // ikona z licznikiem prędkości transmisji
            double dataSpeed = getCounterValue();
            // CounterScale supplies the icon resource and the level count for the speed;
            // getCounterValue returns -1 before the session is initialized.
            CounterScale counterScale = CounterScale.forValue(dataSpeed);
            try {
                Bitmap largeIcon = drawableToBitmap(ResourcesCompat.getDrawable(getResources(),
                                                                      counterScale.getIconRes(), null),
                                                              counterScale.toCount(dataSpeed)
                );
                // The second argument of setSmallIcon is the icon level, so the same count selects
                // the drawing level in the status bar icon and in the large icon.
                builder.setSmallIcon(counterScale.getIconRes(), counterScale.toCount(dataSpeed)).setLargeIcon(largeIcon);
            } catch (Exception ex) {
                // Any failure while drawing falls back to the plain app icon, so a notification is
                // still built.
                AppLog.errorWithThrowable(TAG, "Error while preparing counter " + dataSpeed, ex);
                builder.setSmallIcon(getApplicationInfo().icon);
            }
        }
        builder.setContentTitle(text)
                .setContentText(text);

        notification = builder.build();
        return notification;
    }

    private static Bitmap drawableToBitmap(Drawable drawable, int counter) {
        // A BitmapDrawable with a bitmap is returned as is, and the counter level is not applied
        // to it.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable d = ((BitmapDrawable) drawable);
            if (d.getBitmap() != null) {
                return d.getBitmap();
            }
        }
        Bitmap bitmap;
        Canvas canvas;
        // Drawables without an intrinsic size are drawn on a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                         drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888
            );
            canvas = new Canvas(bitmap);
        }

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // The level passed as counter picks which level the drawable renders.
        drawable.setLevel(counter);
        drawable.draw(canvas);

        return bitmap;
    }

    @SuppressLint({"WrongConstant", "UnspecifiedImmutableFlag"})
    private synchronized NotificationCompat.Builder getNotificationBuilder() {
        // Built once and reused; the channel is created with it, and the content intent is added
        // only when the config names an activity class.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, createNotificationChannel());
            notificationBuilder.setOngoing(true);
            notificationBuilder.setPriority(2);
            BenchmarkConfig config = Bootstrap.instance.getBenchmarkConfig();
            if (config.activityClass != null) {
                Intent btntap = new Intent(this, config.activityClass);
                btntap.setAction(Intent.ACTION_MAIN);
                btntap.addCategory(Intent.CATEGORY_LAUNCHER);
                // The immutable flag is added only when the configured SDK version is R or newer.
                PendingIntent svatka = PendingIntent.getActivity(this, 0, btntap,
                                                                 config.sdkVersion >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE | 2 : 2
                );
                notificationBuilder.setContentIntent(svatka);
            }
        }
        return notificationBuilder;
    }

    private void showToast(int message) {
        // Toasts are shown only in debug builds; the message is posted to the main-looper handler.
        if (!appConfig.debug) {
            return;
        }
        Message msg = toastHandler.obtainMessage();
        msg.arg1 = message;
        toastHandler.sendMessage(msg);
    }

    private double getCounterValue() {
        // Returns -1 until the session is initialized, so the speed icon can show a no-data level.
        if (session == null || !session.isInitialized()) {
            return -1;
        }
        NetworkTraffic traffic = signalCollector.getSignalData().getTraffic();
        SignalValue<Long, Double> speedTx = traffic.getSpeedTx();
        SignalValue<Long, Double> speedRx = traffic.getSpeedRx();
        // Missing speeds count as 0 and the larger direction wins; for example transmit 1.5 with
        // receive missing gives 1.5.
        double speedTxValue = speedTx.isMissing() ? 0 : speedTx.getValue();
        double speedRxValue = speedRx.isMissing() ? 0 : speedRx.getValue();
        return Math.max(speedTxValue, speedRxValue);
    }

    private boolean isPluggedIn() {
        Intent batteryStatus =
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Any plug type gives a positive EXTRA_PLUGGED; the -1 default for a missing extra counts
        // as unplugged.
        return plugged > 0;
    }

    private void handleSubscriptionChange() {
        // Export events are routed to onMeasurementState, which restarts phone listening or runs
        // the conditional export.
        Bootstrap.instance.getExportManager().exportSignals((event, request) ->
                                                                        onMeasurementState(event, request), true
        );
    }

    public boolean isHighForced() {
        return highForced;
    }


    public class LocalBinder extends Binder {
        /**
         * Returns the running service instance to clients bound in the same process.
         */
        public GsmService getService() {
            return GsmService.this;
        }
    }

    public void broadcastInitialized() {
        Intent data = new Intent(BROADCAST_INITIALIZED);
        localBroadcaster.sendBroadcast(data);
    }

    /**
     * Przenosi usługę na pierwszy plan z trwałym powiadomieniem.
     */
    void startForegroundCompat() {
        // Foreground mode is entered only in debug builds; on Android Q and later the location
        // service type is declared as well.
        if (appConfig.debug) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                        R.string.gsm_service_started,
                        buildNotification(R.string.gsm_service_started),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(R.string.gsm_service_started,
                                buildNotification(R.string.gsm_service_started));
            }
        }
    }

    public void requestExit() {
        // Handled in STARTING (through STARTING_TO_EXIT), in the RUNNING substates and in
        // WAITING_FOR_PERMISSION; in NEW, EXITING and CLOSING it is only logged.
        stateMachine.fire(Trigger.EXIT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // Every bind schedules the alarm through SafeLoopReceiver before the binder is returned.
        SafeLoopReceiver.scheduleAlarm();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The machine is created first, so any trigger fired later in this method or by callbacks
        // has a machine to act on.
        stateMachine = createStateMachine();
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        localBroadcaster = Bootstrap.instance.getLocalBroadcastManager();
        started = true;
        updatePending = new AtomicBoolean(false);
        // Starts the signal freshness window at creation time; see lastSignalTime.
        lastSignalTime = new Date().getTime();
        startupTask = null;
        pluggedIn = false;
        highForced = false;
        screenOn = true;
        liveDataObserver = Bootstrap.instance.getMainThreadDispatcher();
        signalCollector = Bootstrap.instance.getSignalMonitor();
        appConfig = Bootstrap.instance.getBenchmarkConfig();
        signalStore = Bootstrap.instance.getSignalStore();

        // The same array feeds the LiveData group that schedules updates and the JSON snapshot
        // stored with each measurement.
        watchedSignals = new SignalStore.Signal<?>[]{
                signalStore.CELLS,
                signalStore.APN,
                signalStore.MANUAL_NETWORK_SELECTION,
                signalStore.IS_CONNECTED,
                signalStore.IS_CELLULAR,
                signalStore.SYSTEM_FOREGROUND,
                signalStore.STRENGTH,
                signalStore.VOICE_REGISTRATION_STATE,
                signalStore.REGISTERED_CELL,
                signalStore.DATA_SPECIFIC_INFO,
                signalStore.DATA_NETWORK_REGISTRATION_STATE,
                signalStore.DATA_NR_STATE,
                signalStore.DATA_REGISTRATION_STATE,
                signalStore.SIM_DATA,
                signalStore.NETWORK_TYPE,
                signalStore.CONNECTION_TYPE,
                signalStore.CONNECTION_STATE,
                signalStore.LOCATION,
                signalStore.BATTERY_PERCENTAGE,
                signalStore.IS_CHARGING
        };
        // Runs last because buildNotification needs appConfig and the notification manager set
        // above.
        startForegroundCompat();
    }

    @Override
    public void onDestroy() {
        unregisterSafely(powerReceiver);
        unregisterSafely(screenReceiver);
        // The null checks cover a service destroyed before StartupTask finished, when some of
        // these fields were never set.
        if (signalCollector != null) {
            signalCollector.stopListening();
        }
        if (locationTracker != null) {
            // Stopped, not turned off, so the tracker starts again when the service is created
            // again in this process.
            locationTracker.stop();
        }
        if (Bootstrap.instance == null) {
            return;
        }
        ConfigManager mConfigManager = Bootstrap.instance.getConfigManager();
        if (mConfigManager == null) {
            return;
        }
        // Paired with pauseApp in startAction.
        mConfigManager.resumeApp();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundCompat();
        AppLog.debug(TAG, "Received start id " + startId + ": " + intent);
        if (Bootstrap.instance != null) {
            // Each start command fires START; after the first it only has an effect in NEW or
            // WAITING_FOR_PERMISSION and is logged as unhandled elsewhere.
            stateMachine.fire(Trigger.START);
        } else {
            AppLog.error(TAG, "Skipping start because not all " +
                    "dependencies were initialized");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public StateMachine<RunState, Trigger>
    createStateMachine() {
        StateMachineConfig<RunState, Trigger>
                builder = new StateMachineConfig<RunState, Trigger>();
        // START_UP
        builder.configure(RunState.NEW).permit(Trigger.START, RunState.STARTING);
        builder.configure(RunState.STARTING).onEntry(startAction).permitDynamic(Trigger.DONE, stateSupplier)
                .permit(Trigger.PERMISSION_ERROR, RunState.WAITING_FOR_PERMISSION)
                .permit(Trigger.EXIT, RunState.STARTING_TO_EXIT);
        // STARTING_TO_EXIT redefines DONE so the pending DONE after an early EXIT leads to EXITING
        // rather than a running mode.
        builder.configure(RunState.STARTING_TO_EXIT).substateOf(RunState.STARTING)
                .permit(Trigger.DONE, RunState.EXITING);
        // RUNNING serves only as a superstate: stateSupplier never returns it, and its permits
        // apply to the HIGH, LOW and DORMANT families.
        builder.configure(RunState.RUNNING)
                .permit(Trigger.PERMISSION_ERROR, RunState.WAITING_FOR_PERMISSION)
                .permit(Trigger.EXIT, RunState.EXITING)
                .permit(Trigger.FORCE_HIGH_ON, RunState.HIGH_FORCED)
                .permit(Trigger.UI_ON, RunState.HIGH_UI);
        // režim
        builder.configure(RunState.HIGH).substateOf(RunState.RUNNING).onEntry(highAccuracyAction)
                .permit(Trigger.POWER_OFF, RunState.HIGH_TO_LOW);
        builder.configure(RunState.HIGH_TO_LOW).substateOf(RunState.HIGH).onEntry(scheduleModeTimerAction)
                .onExit(cancelModeTimerAction).permit(Trigger.POWER_ON, RunState.HIGH)
                .permit(Trigger.DONE_MODE_TIMER, RunState.LOW);
        // The exit action cancels the dormant timer armed by the entry action.
        builder.configure(RunState.LOW).substateOf(RunState.RUNNING).onEntry(lowAccuracyAction)
                .onExit(cancelDormantAction).permit(Trigger.POWER_ON, RunState.LOW_TO_HIGH)
                .permit(Trigger.DORMANT_ON, RunState.DORMANT);
        // LOW_TO_HIGH stays inside LOW, so the dormant timer may still fire; DORMANT_ON is ignored
        // here so it cannot interrupt the pending switch.
        builder.configure(RunState.LOW_TO_HIGH).substateOf(RunState.LOW).onEntry(scheduleModeTimerAction)
                .onExit(cancelModeTimerAction).permit(Trigger.POWER_OFF, RunState.LOW)
                .permit(Trigger.DONE_MODE_TIMER, RunState.HIGH).ignore(Trigger.DORMANT_ON);
        // DORMANT_OFF comes from handleDormancy when the signal strength changes again; power
        // connection still goes through the 10 s LOW_TO_HIGH wait.
        builder.configure(RunState.DORMANT).substateOf(RunState.RUNNING).onEntry(veryLowAccuracyAction)
                .permit(Trigger.DORMANT_OFF, RunState.LOW).permit(Trigger.POWER_ON, RunState.LOW_TO_HIGH);
        // Ignoring POWER_OFF here overrides the POWER_OFF permit HIGH_FORCED would otherwise take
        // from HIGH; FORCE_HIGH_OFF re-evaluates stateSupplier after setHighForced has cleared the
        // flag.
        builder.configure(RunState.HIGH_FORCED).substateOf(RunState.HIGH)
                .permitDynamic(Trigger.FORCE_HIGH_OFF, stateSupplier).ignore(Trigger.POWER_OFF);
        // FORCE_HIGH_ON is ignored while the UI is visible, but setHighForced has already stored
        // the flag, so stateSupplier picks HIGH_FORCED when UI_OFF arrives.
        builder.configure(RunState.HIGH_UI).substateOf(RunState.HIGH)
                .permitDynamic(Trigger.UI_OFF, stateSupplier).ignore(Trigger.POWER_OFF)
                .ignore(Trigger.FORCE_HIGH_ON);
        // START re-evaluates stateSupplier, so leaving WAITING_FOR_PERMISSION lands directly in
        // the mode the current flags select.
        builder.configure(RunState.WAITING_FOR_PERMISSION).onEntry(permissionErrorAction)
                .permitDynamic(Trigger.START, stateSupplier).permit(Trigger.EXIT, RunState.EXITING);
        // EXITING waits for the export listener in exitAction to post DONE.
        builder.configure(RunState.EXITING).onEntry(exitAction).permit(Trigger.DONE, RunState.CLOSING);
        builder.configure(RunState.CLOSING).onEntry(closeAction);
        StateMachine<RunState, Trigger> stateMachine = new StateMachine<RunState,
                Trigger>(
                RunState.NEW, builder);
        // Unhandled triggers are logged instead of raising, so triggers can be fired without
        // checking the current state.
        stateMachine.onUnhandledTrigger(new Action2<RunState, Trigger>() {
            @Override
            public void doIt(RunState state, Trigger trigger) {
                AppLog.verbose(TAG, "State " + state + " does not support trigger " + trigger);
            }
        });
        stateMachine.setLogger(new TraceLogger() {
            @Override
            public void log(String source, String message) {
                AppLog.debug(TAG, message);
            }
        });
        return stateMachine;
    }


    /**
     * Background callbacks (startAction, the export listener) go through this handler
     * instead of firing directly, so the transition runs later on the main thread and not inside
     * the action that caused it.
     */
    private void sendTrigger(Trigger trigger) {
        Message msg = stateHandler.obtainMessage();
        msg.arg1 = trigger.ordinal();
        stateHandler.sendMessage(msg);
    }

    public void setHighForced(boolean newHigh) {
        // An unchanged value returns early, so no preference write and no trigger happen.
        if (newHigh == highForced) {
            return;
        }
        SharedPreferences.Editor editor = Bootstrap.instance.getSharedPreferences().edit();
        editor.putBoolean(SETTINGS_HIGH_FORCED, newHigh);
        // commit writes synchronously, so the preference is stored before the trigger fires.
        editor.commit();
        if (newHigh) {
            highForced = true;
            stateMachine.fire(Trigger.FORCE_HIGH_ON);
        } else {
            highForced = false;
            stateMachine.fire(Trigger.FORCE_HIGH_OFF);
        }
    }

    /**
     * Triggers sent through sendTrigger travel as ordinals, so Trigger.values() must map them back
     * to the same constants.
     */
    private enum Trigger {
        START, DONE, POWER_ON, POWER_OFF, DONE_MODE_TIMER, EXIT,
        FORCE_HIGH_ON, FORCE_HIGH_OFF,
        UI_ON, UI_OFF, DORMANT_ON, DORMANT_OFF, PERMISSION_ERROR
    }

    /**
     * RUNNING groups HIGH, LOW and DORMANT; HIGH groups HIGH_TO_LOW, HIGH_FORCED and HIGH_UI; LOW
     * groups LOW_TO_HIGH; STARTING groups STARTING_TO_EXIT.
     */
    private enum RunState {
        NEW,
        STARTING,
        STARTING_TO_EXIT,
        RUNNING,
        HIGH,
        HIGH_TO_LOW,
        HIGH_FORCED,
        HIGH_UI,
        LOW,
        LOW_TO_HIGH,
        DORMANT,
        WAITING_FOR_PERMISSION,
        EXITING,
        CLOSING
    }
}
