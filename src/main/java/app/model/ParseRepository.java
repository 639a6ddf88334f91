/*
 * Wraps Parse SDK calls in Bolts tasks and keeps the signed-in ParseUser in a LiveData registered
 * with a SignalStore. withTimeout can race cloud calls and saves against a delay. Their results
 * pass through handleParseError, which records the last Parse error code and logs the user out on
 * 209, the invalid-session-token code. A save prepares and pins the model in the background
 * through PrepareSaveCallable; finishSave then uploads it and marks it saved on success.
 */
package app.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import bolts.Task;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppLog;
import app.parse.Bootstrap;
import app.parse.ParseHelper;

import pl.rendator.rfcore.signal.SignalStore;

public class ParseRepository {

    private static final String TAG = "a0";
    private final MutableLiveData<ParseUser> currentUser;
    /**
     * -1 until the first faulted task that carries a ParseException is handled; after that it
     * holds that exception's code, and each later one overwrites it.
     */
    private int lastErrorCode;

    public ParseRepository(Context context, SignalStore signalStore) {
        ParseHelper.initializeParse(context);
        currentUser = new MutableLiveData<>(ParseHelper.getCurrentUser());
        signalStore.registerSignal(signalStore.USER, currentUser);
        lastErrorCode = -1;
    }

    /**
     * A faulted task passes through unchanged except in one case: a ParseException with code 209
     * first runs logOut, then continues with a TaskRelay built from the original task. Non-Parse
     * errors are logged but leave lastErrorCode as it was.
     */
    private <T> Task<T> handleParseError(Task<T> task) {
        if (!task.isFaulted()) {
            return task;
        }

        Exception error = task.getError();
        AppLog.verboseWithThrowable(TAG, "Handling parse error ", error);
        if (!(error instanceof ParseException)) {
            return task;
        }

        lastErrorCode = ((ParseException) error).getCode();
        if (lastErrorCode != 209) {
            return task;
        }

        AppLog.debug(TAG, "Handling invalid session token");
        return logOut()
                .continueWithTask(new TaskRelay(task));
    }

    private Task onSessionFault(Task task) {
        return this.handleParseError(task);
    }

    private Task clearUser(Task task) {
        this.currentUser.setValue(null);
        return null;
    }

    /**
     * The retries value is passed to withTimeout as the timeout. The upload's outcome decides the
     * result: a fault becomes Task.forError with the same exception, and success yields the model.
     */
    private Task finishSave(ParseModel parseModel, int retries, Task task) {
        return this.withTimeout(parseModel.saveInBackground(), retries)
                .continueWithTask((task1) ->
                        this.onSaveFault(task1))
                .continueWithTask((task1) -> {
                    if (!task1.isFaulted()) {
                        parseModel.markSaved();
                    }
                    // This check ignores the upload's outcome, so a model with a server version is
                    // pinned even after a failed upload.
                    if (parseModel.hasServerVersion()) {
                        ParseHelper.pinObject(parseModel);
                    }
                    return task1.isFaulted() ? Task.forError(task1.getError()) : Task.forResult(parseModel);
                });
    }

    private Task onSaveFault(Task task) {
        return this.handleParseError(task);
    }

    // The delay task finishing first means the original task ran out of time
    private Task resolveTimeout(Task task, Task timeoutReference, Task task2) {
        Task res = (Task) task2.getResult();
        if (res == task) {
            String e = "Task failed because of timeout";
            ParseErrorCode errorCode = ParseErrorCode.TIMEOUT;
            return newTimeoutError(errorCode.code, e, timeoutReference);
        }
        return res;
    }

    /**
     * The original task is kept in the exception, so callers can still reach it after a timeout.
     */
    private <T> Task<T> newTimeoutError(int errorCode, String message, Task<?> parent) {
        AppLog.verbose(TAG, String.format("(%d) %s", errorCode, message));
        return Task.forError(new TaskParseException(errorCode, message, parent));
    }

    public <T> Task<T> callFunction(String functionName, Map<String, ?> params) {
        // -1 turns the timeout off in withTimeout.
        return callFunctionWithTimeout(functionName, params, -1);
    }

    public <T> Task<T> callFunctionWithTimeout(String functionName, Map<String, ?> params, int timeout) {
        return withTimeout(ParseCloud.callFunctionInBackground(functionName, params), timeout)
                .continueWithTask((task) -> this.onSessionFault(task));
    }

    public Task resetUser(Task task) {
        clearUser(task);
        return null;
    }

    public <T> Task<Void> logOut() {
        AppLog.debug(TAG, "Logging user out");
        // Requires Bootstrap.instance to be non-null, since it is dereferenced directly.
        Bootstrap.instance.getTestManager().stop();
        return ParseUser.logOutInBackground()
                .continueWithTask(new TaskContinuation(this),
                        Task.UI_THREAD_EXECUTOR);
    }

    public <T extends ParseModel> Task<T> saveObject(T parseModel, final int retries) {
        // A null model completes at once with a null result and starts no background work.
        return parseModel == null ? Task.forResult(null) :
                Task.callInBackground(new PrepareSaveCallable(parseModel, retries))
                        .continueWithTask((task) -> finishSave(parseModel, retries, task));
    }

    /**
     * Any negative timeout returns the task as it is. Otherwise, for example, 5000 races the task
     * against Task.delay(5000), and the result faults with code 1102 if the delay ends first.
     */
    public <T> Task<T> withTimeout(final Task<T> task, int timeout) {
        if (timeout < 0) {
            return task;
        }

        List<Task<?>> tasks = new ArrayList<>();
        tasks.add(task);
        // A timeout of exactly 0 adds a delay task that is already finished.
        final Task<Void> timeoutTask = Task.delay(timeout);
        tasks.add(timeoutTask);

        return Task.whenAny(tasks)
                .continueWithTask((task2) -> resolveTimeout(timeoutTask, task, task2));
    }

    /**
     * Blocks the calling thread until the task completes; an interrupt is logged, and the method
     * returns without rethrowing.
     */
    public void awaitTask(Task<?> task) {
        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            AppLog.verboseWithThrowable(TAG, "Error waiting for completion", e);
        }
    }

    /**
     * The codes from -1 through 209 match the Parse SDK's own error codes; 1100 comes from
     * PrepareSaveCallable and 1102 from withTimeout.
     */
    public enum ParseErrorCode {
        OTHER_ERROR(-1),

        CONNECTION_FAILED(100),
        INVALID_SESSION_TOKEN(209),
        PASSWORD_MISSING(201),
        USERNAME_MISSING(200),
        OBJECT_NOT_FOUND(101),
        PARSE_ERROR(1001),
        NO_VALID_LICENSE(1002),

        PREPARE_TO_SAVE_FAILED(1100),
        TIMEOUT(1102),
        UNKNOWN_USER(1103);

        public final int code;

        ParseErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * ParseException that also carries the task it concerns; newTimeoutError stores the timed-out
     * original task here.
     */
    public static class TaskParseException extends ParseException {
        public final Task<?> task;

        public TaskParseException(int errorCode, String theMessage, Task<?> task) {
            super(errorCode, theMessage);
            this.task = task;
        }
    }
}
