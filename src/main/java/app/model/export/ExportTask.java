/*
 * Background task that exports the data for each requested type in array order and marks the
 * request finished only after the whole list has been handled. Types with a History buffer in the
 * registry call its export. A type with no buffer is exported only when it is Device or a subtype,
 * through the resave flow in ConfigManager. The runner polls currentProgress for PROGRESS events.
 */
package app.model.export;

import app.ConfigManager;
import app.Registry;
import app.log.AppLog;
import app.model.Device;
import app.parse.ParseHelper;
import app.query.History;
import app.task.core.BackgroundTask;

/**
 * Handles event for export service.
 */
public class ExportTask extends BackgroundTask<ExportTask.ExportRequest> {

    private int progress;

    public ExportTask() {
        super(false);
    }

    @Override
    protected int getTimeLimitMillis(ExportRequest exportRequest) {
        // 30 * 60 * 1000 = 1800000 ms allowed per request.
        return 30 * 60 * 1000; // 30 min
    }

    private void exportDevices() {
        AppLog.debug(TAG, "Exporting devices");

        ConfigManager appConfig = ConfigManager.getInstance();
        // -1 stays as the logged value when no resave is needed or the update reports nothing
        // exported.
        int exportedDevices = -1;
        if (appConfig.needsResave()) {
            exportedDevices = ParseHelper.updateDeviceVersion(appConfig.getDeviceResave());
            if (exportedDevices != -1) {
                // local list of devices has been exported
                ConfigManager.getInstance().saveDeviceResave();
            }
        }
        AppLog.debug(TAG, "Exported: " + exportedDevices);
    }

    @Override
    protected void doWork(ExportRequest request) {
        // Reset first so a request that is reused starts as unfinished; if an export throws, it
        // stays false and END reports no success.
        request.finished = false;
        progress = 0;
        for (Class<?> type : request.types) {
            final History buffer = request.dataStore.get(type);
            if (buffer != null) {
                AppLog.debug(TAG, "Exporting " + type.getSimpleName());
                AppLog.debug(TAG, "Exported: " + buffer.export());
            } else if (Device.class.isAssignableFrom(type)) {
                exportDevices();
            }
        }
        request.finished = true;
    }

    protected int currentProgress(ExportRequest request) {
        return progress;
    }

    /**
     * Request for export service.
     */
    public static class ExportRequest {

        private final Registry dataStore;
        private boolean finished;
        private final Class<?>[] types;

        public ExportRequest(Registry dataStore, Class<?>[] types) {
            this.dataStore = dataStore;
            this.finished = false;
            this.types = types;
        }

        /**
         * @return true if the export finished successfully.
         */
        public boolean isFinished() {
            return finished;
        }

    }

}
