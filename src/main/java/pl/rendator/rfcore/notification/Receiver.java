/*
 * Handles Parse push broadcasts. A push whose action is the live refresh action triggers an
 * immediate refresh and a local broadcast instead of a notification. Any other push opens an
 * activity at once when direct notifications are enabled in the configuration, and otherwise takes
 * the default notification path. Opening a push starts the activity named by the payload's uri.
 * Without a uri, it starts the activity class from the benchmark configuration, and the intent's
 * extras are copied onto it.
 */
package pl.rendator.rfcore.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParsePushBroadcastReceiver;

import app.ConfigManager;
import app.log.AppLog;
import app.parse.Bootstrap;

import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {

    public static final String TAG = Receiver.class.getSimpleName();

    /**
     * Copies the received extras onto an intent with the Parse open action, limited to this app's
     * package, so that onPushOpen can read the payload from it.
     */
    private Intent buildOpenIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();

        final Intent newIntent = new Intent("com.parse.push.intent.OPEN");
        newIntent.putExtras(extras);
        newIntent.setPackage("pl.rendator.rendator");

        return newIntent;
    }

    /**
     * Any failure while reading the payload is logged and turned into null, which getAction then
     * maps to a null action.
     */
    private JSONObject extractPushData(final Intent intent) {
        try {
            return getPushData(intent);
        } catch (final Exception e) {
            AppLog.debugWithThrowable(TAG, "Unexpected Exception when receiving push data: ", e);
        }
        return null;
    }

    /**
     * The "action" field of the push payload, or null when there is no payload or no action.
     */
    private String getAction(final JSONObject pushData) {
        return pushData == null ? null : pushData.optString("action", null);
    }

    @Override
    protected void onPushOpen(final Context context, final Intent intent) {
        // Stays null if the payload is missing or not valid JSON. optString gives an empty string
        // when the JSON has no uri, and both cases fall back to the configured activity.
        String uri = null;
        try {
            final String parseData = intent.getStringExtra("com.parse.Data");
            final JSONObject data = new JSONObject(parseData);
            uri = data.optString("uri");
        } catch (final Exception e) {
            AppLog.debugWithThrowable(TAG, "Unexpected Exception when receiving push data: ", e);
        }

        getActivity(context, intent);

        final Intent activityToLaunch;
        if (uri == null || uri.isEmpty()) {
            final Class<?> initialActivity = Bootstrap.instance.getBenchmarkConfig().activityClass;
            // With no uri and no configured activity there is nothing to start, so the push is
            // dropped.
            if (initialActivity == null) {
                return;
            }
            activityToLaunch = new Intent(context, initialActivity);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            activityToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            activityToLaunch.putExtras(extras);
        }

        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity. CLEAR_TOP closes any activities above an existing instance of the
        // target in its task.
        activityToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityToLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A failed start, such as no activity handling the uri, is logged instead of being thrown
        // out of the receiver.
        try {
            context.startActivity(activityToLaunch);
        } catch (final Exception e) {
            AppLog.errorWithThrowable(TAG, AppLog.describeException(e), e);
        }
    }

    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        final String action = getAction(extractPushData(intent));

        // A refresh push is handled silently: the live controller refreshes at once, the same
        // action is rebroadcast locally for in-app listeners, and no notification is shown.
        if ("pl.rendator.rfcore.live.REFRESH".equals(action)) {
            Bootstrap.instance.getLiveController().refreshNow();

            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
            return;
        }

        // With direct notifications on, the push skips the notification and is opened as if
        // tapped, marked with the directNotification extra.
        if (ConfigManager.getInstance().getState().isDirectNotificationEnabled()) {
            final Intent newIntent = buildOpenIntent(intent);
            newIntent.putExtra("directNotification", true);
            onPushOpen(context, newIntent);
        } else {
            super.onPushReceive(context, intent);
        }
    }
}
