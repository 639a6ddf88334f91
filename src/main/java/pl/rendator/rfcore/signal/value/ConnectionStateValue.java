/*
 * Maps TelephonyManager data-connection codes to four labels, from "Disconnected" to "Suspended".
 * A code that is not in the table is treated as missing and prints "N/A".
 */
package pl.rendator.rfcore.signal.value;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class ConnectionStateValue extends LabelledValue {
    /**
     * One static table shared by all instances, filled once when the class loads; its capacity of
     * 4 matches the four entries.
     */
    public static final SparseArray<String> CONNECTION_LABELS = new SparseArray<>(4);

    static {
        CONNECTION_LABELS.put(TelephonyManager.DATA_DISCONNECTED, "Disconnected");
        CONNECTION_LABELS.put(TelephonyManager.DATA_CONNECTING, "Connecting");
        CONNECTION_LABELS.put(TelephonyManager.DATA_CONNECTED, "Connected");
        CONNECTION_LABELS.put(TelephonyManager.DATA_SUSPENDED, "Suspended");
    }

    public ConnectionStateValue(String label) {
        super(label, CONNECTION_LABELS);
    }
}
