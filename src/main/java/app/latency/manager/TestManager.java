/*
 * Runs network tests one at a time and fills them with device context. createChain nests
 * TestExecutor over WarmUpRunner over AsyncTest over a ForwardingListener, and runTest sends every
 * test into that chain. The innermost listener stamps the start and end times, location, operator,
 * signal and cell data onto the test. It also broadcasts local intents for user-originated tests,
 * saves tests whose kind requires network and attaches a signal export at finish. Each event is
 * then published as an event-and-test pair in testEvents and mapped into testStatus, while
 * canStart tracks whether a test is running.
 */
package app.latency.manager;

import android.content.Intent;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import app.ConfigManager;
import app.model.ParseRepository;
import app.benchmark.tests.AsyncTest;
import app.benchmark.tests.ForwardingListener;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.TestState;
import app.benchmark.tests.WarmUpRunner;
import app.query.impl.SignalExporter;
import app.latency.NamedTask;
import app.latency.ReadyPool;
import app.latency.ResultCallback;
import app.livedata.MainThreadDispatcher;
import org.app.core.location.LocationSample;
import org.app.core.location.LocationTracker;
import app.log.AppLog;
import app.parse.ParseHelper;
import app.query.History;
import app.task.core.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.CellPolicy;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.ServiceStatus;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;

public class TestManager {

    static final String TAG = "d";
    private final ConfigManager settings;
    private final LocalBroadcastManager broadcaster;
    private final LocationTracker deviceState;

    private final SignalMonitor signalSource;
    private final SignalExporter zipBuilder;
    private final SignalStore signalStore;
    private final MainThreadDispatcher signalObserver;
    private final ParseRepository testRunner;

    /**
     * This is the head of the chain from createChain, shared by runTest, stop and getTestQueue.
     * runTest refuses to start while it is not idle.
     */
    private final ResultCallback<NetworkTest<? extends NamedTask>> testQueue;

    /**
     * Package-private so that TestExecutor can post to it. It starts at true.
     */
    final MutableLiveData<Boolean> canStart;
    private final MutableLiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> testEvents;
    private final LiveData<NetworkTest<? extends NamedTask>> testStatus;


    /**
     * Wall-clock time in ms of the last progress broadcast. It is shared by all tests, so progress
     * intents go out at most once per second across the manager.
     */
    private long lastProgressTime;


    public TestManager(ConfigManager settings, LocalBroadcastManager broadcaster, LocationTracker deviceState,
                       MainThreadDispatcher networkObserver, SignalMonitor signalMonitor,
                       SignalExporter signalExporter, ParseRepository resultRepository,
                       SignalStore signals)
    {
        this.settings = settings;
        this.deviceState = deviceState;
        this.broadcaster = broadcaster;

        this.signalObserver = networkObserver;
        this.signalSource = signalMonitor;
        this.signalStore = signals;
        this.zipBuilder = signalExporter;
        this.testRunner = resultRepository;

        this.testQueue = createChain();

        // The overrides only log reads and writes. Values sent with postValue reach setValue once
        // they are delivered on the main thread, so those are logged too.
        this.canStart = new MutableLiveData<Boolean>(true) {
            @Override
            public Boolean getValue() {
                Boolean value = super.getValue();
                AppLog.debug(TAG, "get canStart = " + value);
                return value;
            }

            @Override
            public void setValue(Boolean value) {
                AppLog.debug(TAG, "set canStart = " + value);
                super.setValue(value);
            }
        };
        this.testEvents = new MutableLiveData<>();
        // Keeps only the test from each pair. As a Transformations.map result, it follows
        // testEvents only while it has an active observer.
        this.testStatus = Transformations.map(testEvents, o -> (NetworkTest) o.second);

        // Registers a callback that only logs when any of these grouped signals changes. Every
        // signal listed except USER is later read directly in onStarted or onFinished.
        networkObserver.observeForever(
                SignalStore.toLiveDataGroup(
                        signals.APN, signals.REGISTERED_CELL, signals.USER, signals.NETWORK_TYPE,
                        signals.STRENGTH, signals.CONNECTION_TYPE, signals.VOICE_REGISTRATION_STATE,
                        signals.CONNECTION_STATE),
                event -> AppLog.debug(TestManager.TAG, "TestManager signals updated"));
    }

    public LiveData<Boolean> getCanStart()
    {
        return canStart;
    }

    public LiveData<NetworkTest<? extends NamedTask>> getTestStatus()
    {
        return testStatus;
    }

    public MutableLiveData<Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>>> getTestEvents()
    {
        return testEvents;
    }

    public ResultCallback<NetworkTest<? extends NamedTask>> getTestQueue()
    {
        return testQueue;
    }

    private ResultCallback<NetworkTest<? extends NamedTask>> createChain()
    {
        // Innermost link of the chain. Its start wraps each caller listener in the bookkeeping
        // listener below, and its stop cancels the test that is running.
        ForwardingListener forwarder = new ForwardingListener(new ReadyPool<>())
        {
            @Override
            public <W extends NetworkTest<? extends NamedTask>> boolean start(W test, TaskRunner.Listener<W> listener)
            {
                return super.start(test, new TaskRunner.Listener<W>()
                {
                    private void broadcastProgress(W test, int progress)
                    {
                        // A null test is ignored. Tests that are not user-originated never
                        // broadcast progress.
                        if (test == null)
                            return;
                        if (test.getTestOriginator().isUserOriginated())
                        {
                            long ts = new Date().getTime();
                            // Example: progress at ts 5000 is broadcast, 5600 is dropped because
                            // 600 < 1000, and 6000 passes and becomes the new reference.
                            if ((ts - lastProgressTime) < 1000) {
                                return;
                            }

                            lastProgressTime = ts;
                            Intent intent = new Intent("pl.rendator.rendator.test.PROGRESS");
                            intent.putExtra("progress", progress);
                            broadcaster.sendBroadcast(intent);
                        }
                    }

                    private void broadcastIntent(W test, String action)
                    {
                        if (test == null)
                            return;
                        if (test.getTestOriginator().isUserOriginated())
                        {
                            // Start, end and done intents carry the test kind and originator. Like
                            // progress, they are sent only for user-originated tests, but they are
                            // not throttled.
                            Intent intent = new Intent(action);
                            intent.putExtra("testType", test.getKind());
                            intent.putExtra("testOriginator", test.getTestOriginator());
                            broadcaster.sendBroadcast(intent);
                        }
                    }

                    private int clampTimeout(int value)
                    {
                        // Zero or a negative value becomes -1, meaning no wait, and anything above
                        // 60000 is capped at one minute.
                        if (value <= 0)
                            return -1;
                        if (value > 60000)
                            return 60000;
                        return value;
                    }

                    private void sendDone(W w)
                    {
                        // This lifts the pause set in onStarted. DONE is the only event that
                        // reaches it.
                        ParseHelper.setPaused(false);
                        broadcastIntent(w, "pl.rendator.rendator.tests.DONE");
                    }

                    @Override
                    public void onEvent(TaskRunner.TaskEvent event, W test)
                    {
                        // The bookkeeping for each event runs first, so the test fields are
                        // already filled in when the event is published and forwarded. CANCEL does
                        // no bookkeeping here.
                        switch (event)
                        {
                            case STARTED:
                                onStarted(test);
                                break;
                            case PROGRESS:
                                onProgress(test);
                                break;
                            case FINISHED:
                                onFinished(test);
                                break;
                            case DONE:
                                sendDone(test);
                                break;
                            case CANCEL:
                                break;
                        }

                        final Pair<TaskRunner.TaskEvent, NetworkTest<? extends NamedTask>> status = new Pair(event, test);
                        // With postValue, a newer post replaces one not yet delivered, so rapid
                        // progress updates may be coalesced. Every other event is handed to
                        // signalObserver instead.
                        if (event == TaskRunner.TaskEvent.PROGRESS)
                        {
                            testEvents.postValue(status);
                        }
                        else
                        {
                            signalObserver.setValue(testEvents, status);
                        }

                        // The caller's listener runs last, after testEvents, so it sees the test
                        // already updated for this event.
                        TaskRunner.Listener<W> callback = listener;
                        if (callback != null)
                        {
                            callback.onEvent(event, test);
                        }
                    }

                    public void onStarted(W test)
                    {
                        AppLog.debug(TAG, "start to execute test: " + test.getClassName());

                        // Pauses ParseHelper for as long as the test runs. sendDone undoes this on
                        // DONE.
                        ParseHelper.setPaused(true);

                        // When there is no last location sample, the start position fields stay
                        // unset.
                        LocationSample pos = deviceState.getLastSample();
                        test.setStartTime(new Date());
                        if (pos != null)
                        {
                            test.setStartPosLongitude(pos.getLongitude());
                            test.setStartPosLatitude(pos.getLatitude());
                            test.setStartPosAccuracy((int) pos.getAccuracy());
                            test.setStartPosTime(new Date(pos.getTime()));
                            test.setStartPosIsFromMock(pos.getMockFlag());
                            test.setStartPosMockEnabled(pos.isMockEnabled());
                        }

                        Measurement signal = signalSource.getSignalData();

                        // operator stays null when there is no network state, and networkOperator
                        // is then left out of the start info JSON.
                        String operator = null;
                        SignalState signalState = signal == null ? null : signal.getNetwork();
                        if (signalState != null)
                        {
                            operator = signalState.getNetworkOperator().getRawValue();
                            test.setStartNetOperator(operator);
                            test.setStartNetOperatorName(signalState.getNetworkOperator().getValue());
                            test.setStartIsRoaming(signalState.getIsRoaming().getValue());
                            test.setStartSsid(signalState.getSsid().getValue());
                        }
                        // Signal strengths are recorded whenever a signal snapshot exists, even if
                        // it has no network state.
                        CellPolicy policy = signal == null ? null : signal.getSignal();
                        if (policy != null)
                        {
                            test.setStartGsmSignalStrength(policy.getGsmSignalStrength().getValue());
                            test.setStartLteSignalStrength(policy.getLteSignalStrength().getValue());
                            test.setStartLteRsrp(policy.getLteRsrp().getValue());
                        }
                        // These store reads dereference each value without a null check, unlike
                        // the snapshot above, so the store must already hold values before a test
                        // starts.
                        ConnectionState conState = signalStore.CONNECTION_STATE.getValue().getValue();
                        test.setStartConState(conState.id);
                        ServiceStatus srvState = signalStore.VOICE_REGISTRATION_STATE.getValue().getValue();
                        test.setStartServiceState(srvState.code);
                        test.setStartDbm(signalStore.STRENGTH.getValue().getValue());
                        NetworkType netType = signalStore.NETWORK_TYPE.getValue().getValue();
                        ConnectionType conType = signalStore.CONNECTION_TYPE.getValue().getValue();
                        test.setStartConType(conType);
                        test.setStartNetType(netType);
                        test.setStartApn(signalStore.APN.getValue().getValue());
                        // When no cell is registered, Cid and Lac stay unset and registeredCell is
                        // left out of the info.
                        CellStrategy cell = signalStore.REGISTERED_CELL.getValue().getValue();
                        if (cell != null)
                        {
                            test.setStartCid(cell.getNci());
                            test.setStartLac(cell.getTac());
                        }
                        // Any existing start info is merged into, not replaced.
                        test.setStartInfo(appendNetworkInfo(test.getStartInfo(), cell, netType, conType, operator));
                        test.setStartHistory(settings.getState().getHandlers());
                        // The state is set before the START broadcast and before saving, so both
                        // see STARTED.
                        test.setState(TestState.STARTED);

                        broadcastIntent(test, "pl.rendator.rendator.test.START");

                        if (test.getKind().requiresNetwork)
                        {
                            // For kinds that require network, onEvent blocks until the save
                            // finishes. The STARTED event reaches testEvents and the caller's
                            // listener only after that.
                            testRunner.awaitTask(testRunner.saveObject(test, 3000));
                        }
                    }

                    public void onProgress(W test)
                    {
                        broadcastProgress(test, test.getProgress());
                    }

                    public void onFinished(W test)
                    {
                        AppLog.debug(TAG, "finished execution test: " + test.getClassName());
                        // Mirrors onStarted, but writes the end fields.
                        LocationSample pos = deviceState.getLastSample();
                        test.setEndTime(new Date());
                        if (pos != null)
                        {
                            test.setEndPosLongitude(pos.getLongitude());
                            test.setEndPosLatitude(pos.getLatitude());
                            test.setEndPosAccuracy((int) pos.getAccuracy());
                            test.setEndPosTime(new Date(pos.getTime()));
                            test.setEndPosIsFromMock(pos.getMockFlag());
                            test.setEndPosMockEnabled(pos.isMockEnabled());
                        }
                        Measurement signal = signalSource.getSignalData();
                        // Unlike onStarted, roaming, APN and signal strengths are recorded only
                        // when network state exists, and no operator name is stored.
                        SignalState signalState = signal == null ? null : signal.getNetwork();
                        String operator = null;
                        if (signalState != null)
                        {
                            operator = signalState.getNetworkOperator().getRawValue();
                            test.setEndNetOperator(operator);
                            test.setEndIsRoaming(signalState.getIsRoaming().getValue());
                            test.setEndApn(signalStore.APN.getValue().getValue());
                            CellPolicy policy = signal.getSignal();
                            if (policy != null)
                            {
                                test.setEndGsmSignalStrength(policy.getGsmSignalStrength().getValue());
                                test.setEndLteSignalStrength(policy.getLteSignalStrength().getValue());
                                test.setEndLteRsrp(policy.getLteRsrp().getValue());
                            }
                        }
                        test.setEndConState(signalStore.CONNECTION_STATE.getValue().getValue().id);
                        test.setEndDbm(signalStore.STRENGTH.getValue().getValue());
                        NetworkType netType = signalStore.NETWORK_TYPE.getValue().getValue();
                        ConnectionType conType = signalStore.CONNECTION_TYPE.getValue().getValue();
                        test.setEndConType(conType);
                        test.setEndNetType(netType);
                        test.setEndApn(signalStore.APN.getValue().getValue());
                        CellStrategy cell = signalStore.REGISTERED_CELL.getValue().getValue();
                        if (cell != null)
                        {
                            test.setEndCid(cell.getNci());
                            test.setEndLac(cell.getTac());
                        }
                        test.setEndInfo(appendNetworkInfo(test.getEndInfo(), cell, netType, conType, operator));
                        test.setState(TestState.FINISHED);

                        // The export covers exactly the test's own start-to-end window and is
                        // attached as signal.zip with its version and row count.
                        if (test.getKind().requiresNetwork)
                        {
                            try
                            {
                                SignalExporter.ExportResult zip = zipBuilder.export(test.getStartTime(), test.getEndTime());
                                if (zip != null)
                                {
                                    test.setData(new ParseHelper.FileData(zip.file, "signal.zip", true));
                                    test.setDataVersion(zip.version);
                                    test.setDataCount(zip.rows);
                                }
                            }
                            catch (Exception e)
                            {
                                AppLog.errorWithThrowable(TAG, "Error preparing zip", e);
                            }
                        }
                        try
                        {
                            test.setHistory(settings.getState().getHandlers());
                        }
                        catch (History.HistoryException e)
                        {
                            // A history failure is logged and does not stop finishing.
                            AppLog.error(TAG, "Couldn't add test: " + AppLog.describeException(e));
                        }

                        broadcastIntent(test, "pl.rendator.rendator.test.END");

                        // start is taken after the END broadcast, so the timed span covers only
                        // the save and the post wait.
                        long start = System.currentTimeMillis();
                        if (test.getKind().requiresNetwork)
                        {
                            testRunner.awaitTask(testRunner.saveObject(test, 3000));
                        }

                        // positive offset means the whole execution of this block should take that long
                        int postWait = test.getResultIndex() - (int) (System.currentTimeMillis() - start);
                        // Example: a result index of 2000 and a 500 ms save give 1500, so the
                        // thread sleeps 1500 ms. A 2500 ms save gives -500, which clamps to -1, so
                        // there is no sleep. A computed 90000 is capped at 60000.
                        if ((postWait = clampTimeout(postWait)) > 0)
                        {
                            try
                            {
                                AppLog.debug(TAG, "Post wait " + postWait);
                                Thread.sleep(postWait);
                            }
                            catch (InterruptedException e)
                            {
                                // An interrupt only cuts the wait short, and the method then
                                // returns normally.
                                AppLog.verbose(TAG, "Post wait interrupted");
                            }
                        }
                    }
                });
            }

            @Override
            public void stop()
            {
                // This is a no-op when nothing is running or no current test is held. Otherwise
                // cancellation goes through the test itself.
                if (!isRunning())
                    return;
                NetworkTest current = (NetworkTest) getResult();
                if (current == null)
                    return;

                current.cancel();
            }
        };
        // Chain order from the outside in: TestExecutor, which toggles canStart, then
        // WarmUpRunner, then AsyncTest, then the forwarder above.
        return new TestExecutor(this, new WarmUpRunner(new AsyncTest(forwarder)));
    }

    private JSONObject appendNetworkInfo(JSONObject info, CellStrategy registeredCell, NetworkType networkType, ConnectionType connectionType, String networkOperator)
    {
        // When an info object is passed in, it is mutated and returned, so earlier keys survive.
        // Each key is written only for a non-null value, in its own try block, so one failure does
        // not block the others. Example: given only a network type and an operator, the result
        // gains networkType as the enum name and networkOperator, with no connectionType or
        // registeredCell keys.
        JSONObject result = info == null ? new JSONObject() : info;
        if (networkType != null)
        {
            try
            {
                result.put("networkType", networkType.name());
            }
            catch (JSONException ignore) { }
        }
        if (connectionType != null)
        {
            try
            {
                result.put("connectionType", connectionType.name());
            }
            catch (JSONException ignore) { }
        }

        if (networkOperator != null)
        {
            try
            {
                result.put("networkOperator", networkOperator);
            }
            catch (JSONException ignore) { }
        }

        if (registeredCell != null)
        {
            try
            {
                result.put("registeredCell", registeredCell.toJson());
            }
            catch (JSONException e)
            {
            }
        }
        return result;
    }

    public boolean start(NetworkTest<? extends NamedTask> networkTest)
    {
        // With no listener, results are seen only through testEvents, testStatus and the
        // broadcasts.
        return runTest(networkTest, null);
    }

    public boolean startWithCallback(NetworkTest<? extends NamedTask> test, final TestDoneListener listener)
    {
        // Only DONE calls onDone. Every other event, CANCEL included, is ignored by this adapter.
        return runTest(test, (taskEvent, networkTest) ->
        {
            if (taskEvent == TaskRunner.TaskEvent.DONE)
                listener.onDone();
        });
    }

    public boolean runTest(NetworkTest<? extends NamedTask> networkTest, TaskRunner.Listener<NetworkTest<? extends NamedTask>> listener)
    {
        // The busy check comes before the null check. Both return false without touching the
        // chain, so false can mean either case.
        if (!testQueue.isIdle())
            return false;
        if (networkTest == null)
            return false;

        return testQueue.start(networkTest, listener);
    }

    public void stop()
    {
        // Does nothing unless the queue reports it is running.
        if (!testQueue.isRunning())
            return;
        testQueue.stop();
    }

    /**
     * Callback for startWithCallback, called for each DONE event of the test it was passed with.
     */
    public interface TestDoneListener
    {
        void onDone();
    }
}
