/*
 * Gives the same per-technology strength list as the direct provider, but reaches
 * SignalStrength.getSignalStrengths through the Accessor at run time and maps each store emission
 * through that Method.
 */
package pl.rendator.rfcore.signal.provider.scanner;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.lang.reflect.Method;
import java.util.List;

import app.reflect.Accessor;
import app.reflect.Reflections;


public class ReflectedSignalStrengthProvider implements SignalStrengthProvider {
  public final LiveData<List<CellSignalStrength>> strengths;

  public ReflectedSignalStrengthProvider(pl.rendator.rfcore.signal.SignalStrengthProvider store, Accessor source) {
    // Looked up once per instance; a null result selects the fallback branch below.
    Method getSignalStrengths = source.getDeclaredMethod(SignalStrength.class, "getSignalStrengths");

    // If the method is absent, strengths is a bare MutableLiveData that nothing in this class
    // sets, so observers get no value rather than null.
    strengths =
        getSignalStrengths == null
            ? new MutableLiveData<>()
            : Transformations.map(
                store.signalStrength,
                dSignalStrength -> {
                  if (dSignalStrength == null) return null;

                  // The result of Reflections.invokeSafely is emitted as is, so observers may see
                  // a list or null.
                  return Reflections.invokeSafely(
                      dSignalStrength, getSignalStrengths, List.class, null);
                });
  }

  @Override
  public LiveData<List<CellSignalStrength>> getStrengths() {
    // possible values: empty list, null, list with values
    return strengths;
  }
}
