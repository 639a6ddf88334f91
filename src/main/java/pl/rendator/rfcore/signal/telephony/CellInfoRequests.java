package pl.rendator.rfcore.signal.telephony;

import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

/**
 * Static helper used by the default source (below level 29); its body is empty, so any
 * caller relying on it gets no callback.
 */
public final class CellInfoRequests {

    // No-op fallback; Api29SignalSource performs the actual request.
    public static void requestCellInfoUpdate(SignalSource source, Executor executor, TelephonyManager.CellInfoCallback callback) { }
}
