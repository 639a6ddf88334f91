/*
 * Stand-in for com.parse.fcm.ParseFirebaseInstanceIdService (parse-fcm and the old
 * FirebaseInstanceIdService are not served): on start it registers the current Firebase token
 * with Parse; token changes also reach ParseFirebaseMessagingService.onNewToken.
 */
package com.parse.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ParseFirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ParseFCM.register(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
