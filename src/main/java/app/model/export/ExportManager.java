/*
 * Decides when locally buffered records are pushed to the backend, and runs every upload through
 * one wrapped ExportTask runner. The public entry points apply different gates before starting a
 * request: session initialised or active, the connectivity flag, and whether the runner is idle.
 * Each request carries the regular type list, the full list with signal measurements, or signal
 * measurements alone. Auto-save takes two steps: shouldAutoSave throttles and stamps the
 * installation through a Parse saveEventually, and that save's callback starts the export. The
 * wrapper listener broadcasts START, PROGRESS and END intents, records the finish time and clears
 * autoSaveRunning before forwarding each event to the caller's listener.
 */
package app.model.export;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.content.SharedPreferences;

import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.Date;

import app.ConfigManager;
import app.Registry;
import app.benchmark.tests.BestTargetTest;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.YoutubeTest;
import app.log.AppLog;
import app.model.AppInstallation;
import app.model.Attachment;
import app.model.Device;
import app.model.MapImage;
import app.model.Measurement;
import app.model.Report;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.History;
import app.query.impl.SignalBuffer;
import app.task.core.TaskRunner;


/**
 * Exports all types of objects from device.
 */
public class ExportManager {

    /**
     * Types that will be exported.
     */
    public static final Class<?>[] exportTypes = {
            AppInstallation.class,
            Device.class,
            Measurement.class,
            BestTargetTest.class,
            CompositeTest.class,
            LatencyTest.class,
            DownloadTest.class,
            UploadTest.class,
            Report.class,
            YoutubeTest.class,
            VkontakteTest.class,
            StreamingTest.class,
            Attachment.class,
            MapImage.class,
    };

    /**
     * Types that will be exported.
     * Used on force export.
     */
    public static final Class<?>[] allExportTypes = {
            pl.rendator.rfcore.signal.Measurement.class,
            AppInstallation.class,
            Device.class,
            Measurement.class,
            BestTargetTest.class,
            CompositeTest.class,
            LatencyTest.class,
            DownloadTest.class,
            UploadTest.class,
            Report.class,
            YoutubeTest.class,
            VkontakteTest.class,
            StreamingTest.class,
            Attachment.class,
            MapImage.class,
    };

    private static final String logTag = ExportManager.class.getSimpleName();

    private final ConfigManager app;
    /**
     * Its sendBroadcast() is called with every START, PROGRESS and END intent.
     */
    private final LocalBroadcastManager broadcastManager;
    /**
     * Built once in the constructor by createTask, so every export path shares this runner and its
     * idle state.
     */
    private final TaskRunner<ExportTask.ExportRequest> exportTask;
    private final Registry dataStore;
    /**
     * Set by scheduleAutosave and by the wrapper's STARTED handler for any export; cleared when an
     * export finishes or the installation save fails. While it is true, shouldAutoSave refuses to
     * schedule.
     */
    private volatile boolean autoSaveRunning;
    /**
     * Milliseconds since the epoch of the last finished export of any kind, not only auto-saves.
     */
    private volatile long lastAutoSaveTime;

    public ExportManager(final ConfigManager app, final LocalBroadcastManager broadcastManager, final SharedPreferences sharedPreferences) {
        this.app = app;
        this.dataStore = app.getState().getHandlers();
        this.broadcastManager = broadcastManager;
        // A missing key yields 0, so the first shouldAutoSave check always passes the 15 minute
        // window. onFinished writes this key through Bootstrap's preferences, not the injected
        // ones.
        this.lastAutoSaveTime = sharedPreferences.getLong("autoSaveDate", 0);
        this.autoSaveRunning = false;
        this.exportTask = createTask();
    }

    /**
     * If export service is allowed to run.
     */
    private boolean isExportAllowed() {
        // The session must be initialised before data can be exported, and the device connected.
        if (!app.getState().isInitialized()) return false;
        // exportSignals with forceExport bypasses this method and both of its checks.
        return isDataTransferAllowed();
    }

    /**
     * If all conditions for background task are met.
     */
    private boolean isReadyToExport() {
        // Unlike isExportAllowed, this gate skips the initialisation check but requires the runner
        // to be idle.
        return exportTask.isIdle() && isDataTransferAllowed();
    }

    private boolean isDataTransferAllowed() {
        // Boolean.TRUE.equals treats a null flag value as not connected instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(Bootstrap.instance.getSignalStore().IS_CONNECTED.getValue().getValue());
    }

    /**
     * Notifies the listener, if present, that the task was canceled.
     */
    private void cancelListener(final TaskRunner.Listener<?> listener) {
        if (listener != null)
            listener.onEvent(TaskRunner.TaskEvent.CANCEL, null);
    }

    /**
     * Overrides start so every request, whatever its entry point, passes through the bookkeeping
     * listener below before reaching the caller's listener.
     */
    private TaskRunner<ExportTask.ExportRequest> createTask() {
        return new ExportTask() {
            @Override
            public <W extends ExportRequest> boolean start(W request, final TaskRunner.Listener<W> listener) {
                return super.start(request, new TaskRunner.Listener<W>() {

                    private void updateSignalCounts() {
                        for (History history : dataStore.getAll())
                            if (history instanceof SignalBuffer)
                                history.updateCount();
                    }

                    public void onStarted(W request) {
                        autoSaveRunning = true;
                        Intent startIntent = new Intent("pl.rendator.rendator.export.START");
                        broadcastManager.sendBroadcast(startIntent);
                    }

                    public void onProgress(W request, int percent) {
                        Intent currentExportIntent = new Intent("pl.rendator.rendator.export.PROGRESS");
                        broadcastManager.sendBroadcast(currentExportIntent);
                    }

                    public void onFinished(W request) {
                        SharedPreferences sharedPreferences = Bootstrap.instance.getSharedPreferences();
                        Date now = new Date();

                        lastAutoSaveTime = now.getTime();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("autoSaveDate", lastAutoSaveTime);
                        editor.commit();
                        // Lets each SignalBuffer recompute its count after its records were
                        // exported.
                        updateSignalCounts();
                        // Cleared only after the finish time is saved, so a concurrent
                        // shouldAutoSave cannot schedule against the old timestamp.
                        autoSaveRunning = false;

                        final Intent endIntent = new Intent("pl.rendator.rendator.export.END");
                        // isFinished is true only if doWork ran past its loop over every requested
                        // type.
                        endIntent.putExtra("success", request.isFinished());
                        broadcastManager.sendBroadcast(endIntent);
                    }

                    @Override
                    public void onEvent(TaskRunner.TaskEvent event, W request) {
                        // Events other than these three, such as CANCEL, get no internal handling
                        // but are still forwarded.
                        switch (event) {
                            case STARTED:
                                onStarted(request);
                                break;
                            case PROGRESS:
                                onProgress(request, currentProgress(request));
                                break;
                            case FINISHED:
                                onFinished(request);
                                break;
                        }

                        // Forwarding comes after internal handling, so a caller receiving FINISHED
                        // sees the saved time and the END broadcast already sent.
                        if (listener != null)
                            listener.onEvent(event, request);
                    }
                });
            }
        };
    }


    /**
     * exportRecords applies its own isReadyToExport check, so starting needs both the caller's
     * condition and an idle, connected runner.
     */
    private void startOrCancel(final boolean shouldStart, final TaskRunner.Listener<ExportTask.ExportRequest> listener) {
        if (shouldStart) {
            exportRecords(listener);
        } else {
            cancelListener(listener);
        }
    }

    private boolean hasRecords() {
        // Auto-save is considered only when the app Measurement buffer holds at least one record.
        return dataStore.get(Measurement.class).getCount() > 0;
    }

    private void onAutoSaved(final ParseException e) {
        // A failed installation save releases the flag so a later shouldAutoSave may try again.
        if (e != null) {
            autoSaveRunning = false;
            return;
        }
        // The export starts only if the flag is still set when the deferred save completes.
        if (autoSaveRunning)
            exportTask.start(
                    new ExportTask.ExportRequest(
                            dataStore,
                            exportTypes
                    ),
                    null
            );
    }

    private boolean scheduleAutosave() {
        if (autoSaveRunning)
            return false;

        // A busy runner blocks scheduling, since the deferred export would fail to start anyway.
        if (!exportTask.isIdle())
            return false;
        AppLog.debug(logTag, "Autosave scheduled.");
        // Set before the save so repeated calls during the pending save return false.
        this.autoSaveRunning = true;
        AppInstallation installation = ParseHelper.getCurrentInstallation();
        installation.setAutoSave(new Date());
        installation.saveEventually((SaveCallback) e -> onAutoSaved(e));
        return true;
    }

    /**
     * Returns true if schedules auto save.
     */
    public boolean shouldAutoSave() {
        if (autoSaveRunning)
            return false;

        if (!hasRecords())
            return false;

        Date now = new Date();
        // 15 * 60 * 1000 = 900000 ms. With lastAutoSaveTime 1000000 and now 1900000 the difference
        // equals the period and the check returns false; one millisecond later scheduling
        // proceeds.
        long schedulePeriod = 15 * 60 * 1000; // 15 min
        if (now.getTime() - lastAutoSaveTime <= schedulePeriod)
            return false;

        // The result is true only when a new installation save was actually queued.
        return scheduleAutosave();
    }

    /**
     * Exports signals.
     *
     * @param listener    to listen for export events.
     *                    Will be canceled
     *                    if conditions for execution are not met.
     * @param forceExport if true exports signals even if
     *                    not allowed by {@link #isExportAllowed()}.
     */
    public void exportSignals(final TaskRunner.Listener<ExportTask.ExportRequest> listener, final boolean forceExport) {
        // forceExport skips the initialisation and connectivity checks, but start may still
        // refuse.
        if (forceExport || isExportAllowed()) {
            // A false return from start means no export began, so the caller's listener is told
            // CANCEL.
            if (!exportTask.start(
                    new ExportTask.ExportRequest(
                            dataStore,
                            new Class<?>[]{pl.rendator.rfcore.signal.Measurement.class}
                    ),
                    listener))
                cancelListener(listener);
        } else {
            cancelListener(listener);
        }
    }

    /**
     * Exports all objects.
     *
     * @param listener if data transfer not possible at moment
     *                 listener will be canceled and method exits with false.
     */
    public boolean exportAll(final TaskRunner.Listener<ExportTask.ExportRequest> listener) {
        // allExportTypes adds the signal measurement type to the regular list.
        if (isReadyToExport())
            return exportTask.start(
                    new ExportTask.ExportRequest(
                            dataStore,
                            allExportTypes
                    ),
                    listener);
        else
            cancelListener(listener);
        return false;
    }

    /**
     * Exports if export is allowed and enabled.
     */
    public void exportIfEnabled(final TaskRunner.Listener<ExportTask.ExportRequest> listener) {
        // Export must be allowed and the session active to start.
        final boolean allowed = isExportAllowed() && app.getState().isActive();
        // isActive adds a stricter condition on top of isExportAllowed's initialisation and
        // connectivity checks.
        startOrCancel(allowed, listener);
    }

    public void exportIfAllowed(final TaskRunner.Listener<ExportTask.ExportRequest> listener) {
        startOrCancel(isExportAllowed(), listener);
    }

    /**
     * Exports records if conditions are met
     * (defined by {@link #isReadyToExport()}).
     *
     * @param listener receives the export events; canceled when conditions are not met.
     */
    public void exportRecords(final TaskRunner.Listener<ExportTask.ExportRequest> listener) {
        // Uses the regular type list, which leaves out signal measurements.
        if (isReadyToExport())
            exportTask.start(
                    new ExportTask.ExportRequest(
                            dataStore,
                            exportTypes
                    ),
                    listener);
        else
            cancelListener(listener);
    }

}
