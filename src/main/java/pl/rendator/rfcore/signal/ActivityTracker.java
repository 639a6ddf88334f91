/*
 * Tracks which activity is in the foreground by listening to application-wide activity lifecycle
 * callbacks, and publishes the result as two store signals. A resume puts the resumed activity
 * into a shared live value. A pause clears that value only when the paused activity is the one
 * being held. The same live value backs SYSTEM_ACTIVITY directly and SYSTEM_FOREGROUND through a
 * mapping to a boolean.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import app.livedata.LiveDataTransformer;
import app.log.AppLog;

public class ActivityTracker {
    public static final String TAG = "j1";

    /**
     * All wiring happens here and the tracker keeps no fields, so the callbacks and the signals
     * live on through the application and the store.
     */
    public ActivityTracker(Application application, SignalStore store, LiveDataTransformer transformer) {
        MutableLiveData<Activity> foregroundActivity = new MutableLiveData<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppLog.debug(TAG, "onActivityCreated " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppLog.debug(TAG, "onActivityDestroyed " + activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.debug(TAG, "onActivityResumed " + activity);
                AppLog.debug(TAG, "Moving to foreground");
                // Lifecycle callbacks arrive on the main thread, which is where LiveData.setValue
                // must be called.
                foregroundActivity.setValue(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLog.debug(TAG, "onActivityPaused " + activity);
                // The identity check stops a pause of any activity other than the held one from
                // clearing the value, so only the held activity's pause moves the app to
                // background.
                if (foregroundActivity.getValue() != activity) return;
                AppLog.debug(TAG, "Moving to background");
                foregroundActivity.setValue(null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                AppLog.debug(TAG, "onActivitySaveInstanceState " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.debug(TAG, "onActivityStarted " + activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppLog.debug(TAG, "onActivityStopped " + activity);
            }
        });

        store.registerSignal(store.SYSTEM_ACTIVITY, foregroundActivity);
        // Foreground is true while an activity is held and false after it is cleared: resume of A
        // gives true, then pause of A gives false.
        store.registerSignal(store.SYSTEM_FOREGROUND, transformer.map(foregroundActivity, r -> r != null));
    }
}
