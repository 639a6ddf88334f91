/*
 * Stand-in for com.parse.fcm.ParseFirebaseMessagingService (parse-fcm is not served): hands each
 * Firebase message carrying a Parse push on to Parse's PushRouter, which broadcasts it to the
 * ParsePushBroadcastReceiver; a new token is stored in the installation.
 */
package com.parse.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.PushRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ParseFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        String payload = data.get("data");
        if (payload == null) {
            return;
        }
        JSONObject pushData;
        try {
            pushData = new JSONObject(payload);
        } catch (JSONException e) {
            return;
        }
        PushRouter.getInstance().handlePush(data.get("push_id"), data.get("time"), data.get("channel"), pushData);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ParseFCM.saveToken(token);
    }
}
