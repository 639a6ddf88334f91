/*
 * Merges successive per-technology strength lists into one LiveData of timestamped entries. An
 * entry stays for up to a minute after its technology drops out of the input. Each provider
 * emission runs updateStrengths. That method first adopts the new valid strengths, reusing the
 * previous wrapper when the value is equal. It then carries over unexpired old entries whose class
 * is absent from the new list.
 */
package pl.rendator.rfcore.signal.provider.scanner;

import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.log.AppLog;

/*
Signal strength for each cell type is returned as a separated strength item. This repo keeps
missing values for a minute and returns them instead of omitting.
*/
public class SignalStrengthRepository {
  /**
   * Log lines are tagged with the nested class's simple name.
   */
  private static final String TAG = TimestampedStrength.class.getSimpleName();
  public final LiveData<List<TimestampedStrength>> strengths;

  public SignalStrengthRepository(SignalStrengthProvider provider) {
    MediatorLiveData<List<TimestampedStrength>> cellSignalStrengths = new MediatorLiveData<>();
    cellSignalStrengths.addSource(
        provider.getStrengths(),
        newStrengths -> {
          updateStrengths(cellSignalStrengths, newStrengths);
        });
    strengths = cellSignalStrengths;
  }

  /**
   * Matches on exact runtime class, so it finds one entry per technology subclass. It returns the
   * first match, or null, including when the list is null.
   */
  private TimestampedStrength findMatch(
      List<TimestampedStrength> cellSignalStrengths, CellSignalStrength strength) {
    if (cellSignalStrengths == null) return null;
    for (TimestampedStrength cofounding : cellSignalStrengths) {
      if (cofounding.strength.getClass().equals(strength.getClass())) return cofounding;
    }
    return null;
  }

  private void updateStrengths(MediatorLiveData list, List newStrengths) {
    List<TimestampedStrength> cellSignalStrengthsNew = new ArrayList<>();
    List<TimestampedStrength> cellSignalStrengthsOld = (List<TimestampedStrength>) list.getValue();

    if (newStrengths != null) {
      for (CellSignalStrength strength : (List<CellSignalStrength>) newStrengths) {
        // Entries that are null or whose dBm equals CellInfo.UNAVAILABLE are dropped here, which
        // makes their old entries candidates for carry-over below.
        if ((strength != null) && (strength.getDbm() != CellInfo.UNAVAILABLE)) {
          TimestampedStrength old = findMatch(cellSignalStrengthsOld, strength);
          // Reusing the equal old wrapper keeps its original updatedAt, so age counts from the
          // last change, not from the last sighting.
          if ((old == null) || (!old.strength.equals(strength))) {
            old = new TimestampedStrength(strength);
          } else {
            AppLog.debug(TAG, "CellSignalStrength not changed - reusing " + old);
          }
          cellSignalStrengthsNew.add(old);
        }
      }
    }

    if (cellSignalStrengthsOld != null) {
      long now = (new Date()).getTime();
      for (TimestampedStrength lastStrength : cellSignalStrengthsOld) {
        // Example: an entry created at 0 s, unchanged until it vanishes at 50 s, is still emitted
        // at 60 s but is dropped from a batch at 61 s.
        if ((now - lastStrength.updatedAt) <= 60 * 1000) {
          if (findMatch(cellSignalStrengthsNew, lastStrength.strength) == null) {
            cellSignalStrengthsNew.add(lastStrength);
          }
        }
      }
    }

    list.setValue(cellSignalStrengthsNew);
  }

  public LiveData<List<TimestampedStrength>> getStrengths() {
    return strengths;
  }

  public static class TimestampedStrength {
    public final long updatedAt = new Date().getTime();
    public final CellSignalStrength strength;

    public TimestampedStrength(CellSignalStrength strength) {
      this.strength = strength;
    }

    @Override
    public String toString() {
      return "CellSignalStrengthEx{"
          + "updatedAt="
          + updatedAt
          + ", cellSignalStrength="
          + strength
          + '}';
    }
  }
}
