package pl.rendator.rfcore.signal.cellinfo.lte;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE cell capable of storing RSSI signal quality attribute.
 *
 * It is expected to be initialized with
 * {@link LteRssiCellInfo#LteRssiCellInfo(boolean, CellRole)} and
 * {@link LteRssiCellInfo#updateIdentity(CellIdentityLte)} and
 * {@link LteRssiCellInfo#updateSignal(CellSignalStrengthLte)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class LteRssiCellInfo extends LteBandwidthCellInfo {

  /**
   * RSSI defaults to the unavailable value until updateSignal supplies a reading.
   */
  private int rssi = Integer.MAX_VALUE;

  /**
   * Copies the inherited state through super, then rssi.
   */
  public LteRssiCellInfo(LteRssiCellInfo lteRssiCellInfo) {
    super(lteRssiCellInfo);
    rssi = lteRssiCellInfo.rssi;
  }

  public LteRssiCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject object) throws JSONException {
    super.putFields(object);
    object.put("rssi", rssi);
  }

  @Override
  public LteRssiCellInfo clone() {
    return new LteRssiCellInfo(this);
  }

  /**
   * Copy relevant signal information from source, omitting {@link Integer#MAX_VALUE}, values to
   * this instance.
   *
   * @param signalStrengthLte source
   * @return this
   */
  @Override
  public LteRssiCellInfo updateSignal(CellSignalStrengthLte signalStrengthLte) {
    // The whole inherited signal chain runs first, then RSSI is read from the same strength
    // object.
    super.updateSignal(signalStrengthLte);
    // An unavailable RSSI keeps the last known value.
    rssi = valueOrInt(signalStrengthLte.getRssi(), rssi);
    return this;
  }
}
