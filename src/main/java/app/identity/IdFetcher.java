/*
 * Obtains an identifier from the backend function "getId" and keeps it in memory after the first
 * success, so later calls complete at once. Calls return bolts Tasks, and the ConfigManager
 * session state must be initialized before a request can be built; otherwise the task fails at
 * once.
 */
package app.identity;

import bolts.Task;

import java.util.Map;

import app.ConfigManager;
import app.log.AppLog;
import app.model.ParseRepository;
import app.model.ValueMap;

public class IdFetcher {
    public static final String TAG = "b";
    /**
     * Null until a response supplies an ID; a response without an ID leaves it null, so the next
     * call asks the server again.
     */
    private String cachedId;
    private final ParseRepository commandClient;
    private final ConfigManager contextProvider;

    public IdFetcher(ConfigManager contextProvider, ParseRepository commandClient) {
        this.commandClient = commandClient;
        this.contextProvider = contextProvider;
    }

    private Task<String> fetchId(boolean createIfNeeded) {
        // Copied to a local so that the check and the returned value see the same reference.
        String cachedId = this.cachedId;
        if (cachedId != null) {
            return Task.forResult(cachedId);
        }
        AppLog.debug(TAG, "Getting id from parse");
        ConfigManager.SessionState state = this.contextProvider.getState();
        if (!state.isInitialized()) {
            return Task.forError(new Exception("Context not ready"));
        }
        ValueMap params = new IdRequestParams(state.getInstallation(), createIfNeeded);
        return this.commandClient.callFunction("getId", params.getValues()).continueWithTask(task -> onIdFetched(task));
    }

    private Task onIdFetched(Task task) {
        AppLog.debug(TAG, "GetId response " + task.toString());
        // A failed call is passed on as a failed task, and the cache stays empty.
        if (task.isFaulted()) {
            return Task.forError(task.getError());
        }
        this.cachedId = new IdResponse((Map) task.getResult()).getId();
        return Task.forResult(this.cachedId);
    }

    /**
     * Always asks the server to create an identifier if none exists, because "dontCreate" is sent
     * as false.
     */
    public Task<String> getId() {
        return fetchId(true);
    }
}
