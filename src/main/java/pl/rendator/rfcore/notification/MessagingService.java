/*
 * Logs each incoming Firebase message at debug level, then initializes Parse and passes the
 * message to Parse's messaging service.
 */
package pl.rendator.rfcore.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.parse.fcm.ParseFirebaseMessagingService;

import app.log.AppLog;
import app.parse.ParseHelper;

public class MessagingService extends ParseFirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        AppLog.debug(TAG, "Received notification " + remoteMessage.toString());

        // Initialization comes before the superclass call, so the inherited handling runs with
        // Parse set up.
        ParseHelper.initializeParse(getBaseContext());

        super.onMessageReceived(remoteMessage);
    }
}
