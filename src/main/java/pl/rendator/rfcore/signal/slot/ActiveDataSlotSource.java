/*
 * Reports the active data subscription on platform levels where SubscriptionManager exposes it
 * directly. It asks for the active data subscription first and otherwise falls back to the
 * inherited lookup chain. Polling, the subscription listener, permission handling and broadcasting
 * all come unchanged from the parent classes; only how the id is resolved differs.
 */
package pl.rendator.rfcore.signal.slot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.reflect.Accessor;

import app.livedata.LiveDataTransformer;
import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

@TargetApi(Build.VERSION_CODES.R)
public class ActiveDataSlotSource extends ListenerSlotSource {

    ActiveDataSlotSource(Context context,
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
     * Runs from the base constructor and on every poll or listener callback. If the static call
     * yields INVALID_SUBSCRIPTION_ID, the parent tries the default data subscription, then the
     * reflected method, then the first active subscription, ending at -1 if none gives an id.
     */
    @Override
    protected int resolveSlotId() {
        int activeSub = SubscriptionManager.getActiveDataSubscriptionId();
        if (activeSub != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return activeSub;
        }
        return super.resolveSlotId();
    }
}
