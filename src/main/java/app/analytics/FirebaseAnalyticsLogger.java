/*
 * Maps the app's three-method Logger onto Firebase Analytics events. debug and info both become
 * the custom event rfb_custom, told apart by their category parameter, while error becomes the
 * standard view-item event with category "screen".
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.telemetry.logging.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsLogger implements Logger {


    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsLogger(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Every event carries the same two parameters, the category in ITEM_CATEGORY and the text in
     * ITEM_NAME. For example, info("x") sends rfb_custom with category user and item name x.
     */
    private void logEvent(String name, String category, String content) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, content);
        firebaseAnalytics.logEvent(name, bundle);
    }

    private void logCustomEvent(String category, String content) {
        logEvent("rfb_custom", category, content);
    }

    @Override
    public void debug(String value) {
        logCustomEvent("service", value);
    }

    @Override
    public void info(String value) {
        logCustomEvent("user", value);
    }

    @Override
    public void error(String name) {
        logEvent(FirebaseAnalytics.Event.VIEW_ITEM, "screen", name);
    }
}
