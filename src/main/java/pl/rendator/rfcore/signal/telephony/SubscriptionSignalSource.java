/*
 * Binds the default source to one subscription from API 24 onward. The constructor swaps in a
 * manager from createForSubscriptionId, so every inherited query targets that subscription.
 * INVALID_SUBSCRIPTION_ID keeps the given manager unchanged.
 */
package pl.rendator.rfcore.signal.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

@TargetApi(Build.VERSION_CODES.N)
public class SubscriptionSignalSource extends Api17SignalSource {
    public SubscriptionSignalSource(TelephonyManager telephonyManager, int slot) {
        super(forSlot(telephonyManager, slot));
    }

    private static TelephonyManager forSlot(final TelephonyManager telephonyManager, final int slot) {
        return slot == SubscriptionManager.INVALID_SUBSCRIPTION_ID ? telephonyManager : telephonyManager.createForSubscriptionId(slot);
    }
}
