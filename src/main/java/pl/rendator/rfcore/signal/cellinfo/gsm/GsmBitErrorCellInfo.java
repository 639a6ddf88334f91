package pl.rendator.rfcore.signal.cellinfo.gsm;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM cell capable of storing Bit Error Rate signal quality field.
 *
 * It is expected to be initialized using {@link GsmBitErrorCellInfo#GsmBitErrorCellInfo(
 *boolean, CellRole)} and {@link GsmBitErrorCellInfo#updateIdentity(CellIdentityGsm)} and
 * {@link GsmBitErrorCellInfo#updateSignal(CellSignalStrengthGsm)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class GsmBitErrorCellInfo extends GsmOperatorStringCellInfo {

  /**
   * Bit error rate signal quality field.
   */
  private int bitErrorRate = Integer.MAX_VALUE;

  /**
   * Copies the inherited state through super, then bitErrorRate.
   */
  public GsmBitErrorCellInfo(GsmBitErrorCellInfo cellInfo) {
    super(cellInfo);
    bitErrorRate = cellInfo.bitErrorRate;
  }

  public GsmBitErrorCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject jsonFields) throws JSONException {
    super.putFields(jsonFields);
    jsonFields.put("bitErrorRate", bitErrorRate);
  }

  @Override
  public GsmBitErrorCellInfo clone() {
    return new GsmBitErrorCellInfo(this);
  }

  /**
   * Copy relevant signal information from source, omitting {@link Integer#MAX_VALUE}, values to
   * this instance.
   *
   * @param signalStrengthGsm source
   * @return this
   */
  @Override
  public GsmBitErrorCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
    // All inherited signal fields, including timing advance, are updated before the bit error
    // rate.
    super.updateSignal(signalStrengthGsm);
    // An unavailable bit error rate leaves the previous reading in place.
    bitErrorRate = valueOrInt(signalStrengthGsm.getBitErrorRate(), bitErrorRate);
    return this;
  }
}
