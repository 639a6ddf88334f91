/*
 * Common contract for sources of per-technology cell signal strength lists.
 */
package pl.rendator.rfcore.signal.provider.scanner;

import android.telephony.CellSignalStrength;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SignalStrengthProvider {

    LiveData<List<CellSignalStrength>> getStrengths();
}
