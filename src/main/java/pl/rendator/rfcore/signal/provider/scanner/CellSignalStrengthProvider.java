/*
 * Maps each SignalStrength from the shared store onto its getCellSignalStrengths list, so
 * repository code can observe per-technology strengths through the SignalStrengthProvider
 * interface.
 */
package pl.rendator.rfcore.signal.provider.scanner;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.List;


@TargetApi(Build.VERSION_CODES.Q)
public class CellSignalStrengthProvider implements SignalStrengthProvider {
  public final LiveData<List<CellSignalStrength>> cellStrengths;

  public CellSignalStrengthProvider(pl.rendator.rfcore.signal.SignalStrengthProvider store) {
    cellStrengths =
        Transformations.map(
            store.signalStrength,
            dSignalStrength -> {
              // A null SignalStrength is passed on as null, not as an empty list.
              if (dSignalStrength == null) return null;

              return dSignalStrength.getCellSignalStrengths();
            });
  }

  @Override
  public LiveData<List<CellSignalStrength>> getStrengths() {
    // possible values: empty list, null, list with values
    return cellStrengths;
  }
}
