/*
 * Contract for a LiveData stream of the device's cell info lists.
 */
package pl.rendator.rfcore.signal.provider.sensor;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface CellInfoProvider {
    LiveData<List<CellInfo>> getCellInfos();
}
