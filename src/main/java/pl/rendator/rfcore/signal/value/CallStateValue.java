/*
 * Maps TelephonyManager call-state codes to "Idle", "Off-hook" and "Ringing". Any other code
 * counts as missing and formats as "N/A".
 */
package pl.rendator.rfcore.signal.value;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class CallStateValue extends LabelledValue {

    /**
     * Shared by every instance and filled once, when the class loads.
     */
    public static final SparseArray<String> CALL_STATE_LABELS = new SparseArray<>(3);

    static {
        CALL_STATE_LABELS.put(TelephonyManager.CALL_STATE_IDLE, "Idle");
        CALL_STATE_LABELS.put(TelephonyManager.CALL_STATE_OFFHOOK, "Off-hook");
        CALL_STATE_LABELS.put(TelephonyManager.CALL_STATE_RINGING, "Ringing");
    }

    public CallStateValue(String label) {
        super(label, CALL_STATE_LABELS);
    }
}
