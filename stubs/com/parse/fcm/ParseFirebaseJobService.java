/*
 * Stand-in for com.parse.fcm.ParseFirebaseJobService (parse-fcm and firebase-jobdispatcher are not
 * served): the job registers the current Firebase token with Parse and needs no further work.
 */
package com.parse.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.firebase.jobdispatcher.JobParameters;

public class ParseFirebaseJobService extends Service {

    public boolean onStartJob(JobParameters jobParameters) {
        ParseFCM.register(this);
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
