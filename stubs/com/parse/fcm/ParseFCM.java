/*
 * Stand-in for com.parse.fcm.ParseFCM (parse-fcm is not served): registers this device for push
 * by storing the Firebase Messaging token in the current ParseInstallation.
 */
package com.parse.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseInstallation;

public class ParseFCM {

    static final String PUSH_TYPE = "gcm";

    public static void register(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(ParseFCM::saveToken);
    }

    static void saveToken(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (token == null || token.equals(installation.getDeviceToken())) {
            return;
        }
        installation.setPushType(PUSH_TYPE);
        installation.setDeviceToken(token);
        installation.saveInBackground();
    }
}
