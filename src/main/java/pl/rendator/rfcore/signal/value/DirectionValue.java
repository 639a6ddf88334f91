/*
 * Maps TelephonyManager data-activity codes to "None", "In", "Out", "In/Out" and "Dormant". Any
 * code not in the table is missing and formats as "N/A".
 */
package pl.rendator.rfcore.signal.value;

import android.telephony.TelephonyManager;
import android.util.SparseArray;

public class DirectionValue extends LabelledValue {

    /**
     * Static and shared across instances; filled once when the class loads.
     */
    public static final SparseArray<String> DIRECTION_LABELS = new SparseArray<>(5);

    static {
        DIRECTION_LABELS.put(TelephonyManager.DATA_ACTIVITY_NONE, "None");
        DIRECTION_LABELS.put(TelephonyManager.DATA_ACTIVITY_IN, "In");
        DIRECTION_LABELS.put(TelephonyManager.DATA_ACTIVITY_OUT, "Out");
        DIRECTION_LABELS.put(TelephonyManager.DATA_ACTIVITY_INOUT, "In/Out");
        DIRECTION_LABELS.put(TelephonyManager.DATA_ACTIVITY_DORMANT, "Dormant");
    }

    public DirectionValue(String label) {
        super(label, DIRECTION_LABELS);
    }
}
