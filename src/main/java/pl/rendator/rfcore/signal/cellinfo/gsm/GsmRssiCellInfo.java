package pl.rendator.rfcore.signal.cellinfo.gsm;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthGsm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM cell capable of storing RSSI signal quality field.
 *
 * It is expected to be initialized using {@link GsmRssiCellInfo#GsmRssiCellInfo(
 *boolean, CellRole)} and {@link GsmRssiCellInfo#updateIdentity(CellIdentityGsm)} and
 * {@link GsmRssiCellInfo#updateSignal(CellSignalStrengthGsm)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.R)
public class GsmRssiCellInfo extends GsmBitErrorCellInfo {

  /**
   * RSSI field.
   */
  private int rssi = Integer.MAX_VALUE;

  /**
   * Copies the inherited state through super, then rssi.
   */
  public GsmRssiCellInfo(GsmRssiCellInfo cellInfo) {
    super(cellInfo);
    rssi = cellInfo.rssi;
  }

  public GsmRssiCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject jsonFields) throws JSONException {
    super.putFields(jsonFields);
    jsonFields.put("rssi", rssi);
  }

  @Override
  public GsmRssiCellInfo clone() {
    return new GsmRssiCellInfo(this);
  }

  /**
   * Copy relevant signal information from source, omitting {@link Integer#MAX_VALUE}, values to
   * this instance.
   *
   * @param signalStrengthGsm source
   * @return this
   */
  @Override
  public GsmRssiCellInfo updateSignal(CellSignalStrengthGsm signalStrengthGsm) {
    // The whole inherited signal chain runs first, then RSSI is read from the same strength
    // object.
    super.updateSignal(signalStrengthGsm);
    // An unavailable RSSI keeps the last known value.
    rssi = valueOrInt(signalStrengthGsm.getRssi(), rssi);
    return this;
  }
}
