/*
 * Extends the polling source with push updates from the platform. Id resolution prefers the
 * default data subscription before the inherited chain. When polling starts, an
 * OnSubscriptionsChangedListener is also registered and calls updateSlot on each change, while the
 * three-second poll keeps running alongside it. The listener is removed whenever the parent stops
 * polling, whether the last observer left or permission was revoked.
 */
package pl.rendator.rfcore.signal.slot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;
import app.reflect.Accessor;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

@TargetApi(Build.VERSION_CODES.N)
public class ListenerSlotSource extends LegacySlotSource {

    public static final String TAG = "h";

    /**
     * The currently registered listener, or null when none is registered; it is read and written
     * only inside synchronized methods.
     */
    private SubscriptionManager.OnSubscriptionsChangedListener listener;

    ListenerSlotSource(Context context,
                       LocalBroadcastManager broadcaster,
                       SubscriptionManager subscriptionManager,
                       Accessor reflectionLookup,
                       MainThreadDispatcher dispatcher,
                       TaskScheduler scheduler,
                       LiveDataTransformer liveDataBridge,
                       SignalStore signalStore) {
        super(context, broadcaster, subscriptionManager, reflectionLookup, dispatcher, scheduler, liveDataBridge, signalStore);
    }

    /**
     * Also reached from the base constructor; an INVALID_SUBSCRIPTION_ID result falls through to
     * the reflected method and then to the active subscription list.
     */
    @Override
    protected int resolveSlotId() {
        int defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
        if (defaultSub != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return defaultSub;
        }
        return super.resolveSlotId();
    }

    /**
     * Removes the listener before the parent cancels the poll, so after this neither path keeps
     * updating the id.
     */
    @Override
    protected void onLastInactive() {
        unregisterListener();
        super.onLastInactive();
    }

    /**
     * Unregisters before registering, so a repeated start, such as a permission grant after the
     * first observer, never leaves two listeners attached.
     */
    @Override
    protected synchronized void refreshOnActive() {
        super.refreshOnActive();
        unregisterListener();
        registerListener();
    }

    /**
     * Creates a new listener on every call. Its callback goes through updateSlot, so a change
     * notification that leaves the id the same publishes and broadcasts nothing. A registration
     * failure is only logged.
     */
    private synchronized void registerListener() {
        try {
            listener = new SubscriptionManager.OnSubscriptionsChangedListener() {
                public void onSubscriptionsChanged() {
                    updateSlot();
                }
            };
            subscriptionManager.addOnSubscriptionsChangedListener(listener);
        } catch (Exception e) {
            AppLog.verboseWithThrowable(TAG, "Error while adding subscriptions changed listener", e);
        }
    }

    /**
     * The field is cleared only after a successful removal; if removal throws, it stays set and
     * the next call tries again.
     */
    private synchronized void unregisterListener() {
        if (listener == null) {
            return;
        }
        try {
            subscriptionManager.removeOnSubscriptionsChangedListener(listener);
            listener = null;
        } catch (Exception e) {
            AppLog.verboseWithThrowable(TAG, "Error while removing subscriptions changed listener", e);
        }
    }
}
