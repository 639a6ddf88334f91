/*
 * Adds cell listing on top of the default source: getAllCellInfo returns the manager's full cell
 * list instead of the base class's null. Every other query is inherited unchanged.
 */
package pl.rendator.rfcore.signal.telephony;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Api17SignalSource extends DefaultSignalSource {
    public Api17SignalSource(final TelephonyManager telephonyManager) {
        super(telephonyManager);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<CellInfo> getAllCellInfo() {
        // The result comes straight from the manager. It is not copied or filtered, and any
        // exception reaches the caller, which LoggingSignalSource then catches.
        return getTelephonyManager().getAllCellInfo();
    }
}
