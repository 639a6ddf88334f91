package pl.rendator.rfcore.signal.cellinfo.gsm;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM cell capable of storing Timing advance signal quality field.
 *
 * It is expected to be initialized using {@link GsmTimingAdvanceCellInfo#GsmTimingAdvanceCellInfo(
 *boolean, CellRole)} and {@link GsmTimingAdvanceCellInfo#updateIdentity(CellIdentityGsm)} and
 * {@link GsmTimingAdvanceCellInfo#updateSignal(CellSignalStrengthGsm)} afterwards.
 *
 */
@TargetApi(Build.VERSION_CODES.O)
public class GsmTimingAdvanceCellInfo extends GsmArfcnCellInfo {

  /**
   * Timing advance field.
   */
  private int timingAdvance = Integer.MAX_VALUE;

  /**
   * Copies the ARFCN-level state through super, then timingAdvance.
   */
  public GsmTimingAdvanceCellInfo(GsmTimingAdvanceCellInfo timingAdvanceCellInfo) {
    super(timingAdvanceCellInfo);
    timingAdvance = timingAdvanceCellInfo.timingAdvance;
  }

  public GsmTimingAdvanceCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject jsonFields) throws JSONException {
    super.putFields(jsonFields);
    jsonFields.put("timingAdvance", timingAdvance);
  }

  @Override
  public GsmTimingAdvanceCellInfo clone() {
    return new GsmTimingAdvanceCellInfo(this);
  }

  /**
   * Copy relevant signal information from source, omitting {@link Integer#MAX_VALUE}, values to
   * this instance.
   *
   * @param signalStrengthGsm source
   * @return this
   */
  @Override
  public GsmTimingAdvanceCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
    // The inherited signal fields are updated before timing advance, so this returns with every
    // level's signal fields updated.
    super.updateSignal(signalStrengthGsm);
    // Timing advance keeps its previous value when the platform reports it as unavailable.
    timingAdvance = valueOrInt(signalStrengthGsm.getTimingAdvance(), timingAdvance);
    return this;
  }
}
