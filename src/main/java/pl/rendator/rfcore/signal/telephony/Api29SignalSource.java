/*
 * Extends the per-subscription source with an asynchronous cell refresh. requestCellInfoUpdate
 * calls the manager directly rather than the inherited CellInfoRequests helper. The parent
 * constructor has already bound that manager to the subscription, so the refresh targets it.
 */
package pl.rendator.rfcore.signal.telephony;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

@TargetApi(Build.VERSION_CODES.Q)
public class Api29SignalSource extends SubscriptionSignalSource {
    public Api29SignalSource(TelephonyManager telephonyManager, int slot) {
        super(telephonyManager, slot);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestCellInfoUpdate(final Executor executor, final TelephonyManager.CellInfoCallback callback) {
        getTelephonyManager().requestCellInfoUpdate(executor, callback);
    }
}
