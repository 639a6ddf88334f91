/*
 * Turns a text report plus a sampled connectivity snapshot into a Feedback record saved through
 * Parse. report starts a sample from the tracker and chains a ConfigTaskContinuation on it.
 * handleResult passes a finished snapshot task to saveEvent, which logs the text, copies the
 * snapshot entries under sanitized keys and adds the current user, device and time.
 */
package app;

import android.content.Context;

import app.log.AppLog;
import app.model.Feedback;
import app.rating.ResultEvaluator;

import bolts.Task;

import com.parse.ParseUser;

import java.util.Date;
import java.util.Map;

import pl.rendator.rfcore.signal.connectivity.ConnectivityTracker;

public class EventReporter {

    public static final String TAG = "v";

    private final ConnectivityTracker sampler;

    private final Context context;

    private final ConfigManager config;

    private final ResultEvaluator keySanitizer;

    public EventReporter(Context context,
                         ConfigManager config,
                         ConnectivityTracker sampler,
                         ResultEvaluator sanitizer) {
        this.context = context;
        this.config = config;
        this.keySanitizer = sanitizer;
        this.sampler = sampler;
    }

    private Object saveEvent(final String description,
                             Task<Map<String, Object>> snapshotTask) {

        // A fresh Exception is logged so the log carries the stack trace of the reporting call.
        AppLog.errorWithThrowable(TAG, description, new Exception());


        // A faulted task or a null snapshot saves nothing, though the text is still logged above.
        if (snapshotTask.isFaulted()) {
            return null;
        } else {

            final Map<String, Object> snapshot = snapshotTask.getResult();

            if (snapshot == null) {
                return null;
            }

            Feedback feedback = new Feedback();
            feedback.setUser(ParseUser.getCurrentUser());

            for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // Each key goes through keySanitizer.decapitalize before it is stored; values are
                // stored unchanged.
                feedback.put(this.keySanitizer.decapitalize(key), value);
            }

            feedback.setText(description);
            feedback.setDevice(this.config.getState().getDevice());
            feedback.setPreparedAt(new Date(System.currentTimeMillis()));
            // saveEventually queues the save, so it can complete later once the network allows.
            feedback.saveEventually();
        }

        return null;
    }


    public Object handleResult(final String description,
                               Task<Map<String, Object>> task) {

        saveEvent(description, task);
        return null;
    }

    public void report(final String description) {
        this.sampler.
                sample().
                continueWith(new ConfigTaskContinuation
                        (this, description));
    }


}
