/*
 * Runs Parse's Firebase job handling, but first initializes Parse from the base context, so the
 * inherited job code runs with Parse set up each time a job starts.
 */
package pl.rendator.rfcore.notification;

import com.firebase.jobdispatcher.JobParameters;
import com.parse.fcm.ParseFirebaseJobService;

import app.parse.ParseHelper;

public class JobService extends ParseFirebaseJobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        ParseHelper.initializeParse(getBaseContext());
        return super.onStartJob(jobParameters);
    }
}
