package pl.rendator.rfcore.signal.cellinfo.lte;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthLte;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE cell capable of storing CQI, RSRP, RSRQ and RSSNR signal quality attributes.
 *
 * It is expected to be initialized with {@link LteSignalQualityCellInfo#LteSignalQualityCellInfo(
 *boolean, CellRole)} and {@link LteSignalQualityCellInfo#updateIdentity(CellIdentityLte)} and
 * {@link LteSignalQualityCellInfo#updateSignal(CellSignalStrengthLte)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.O)
public class LteSignalQualityCellInfo extends LteEarfcnCellInfo {

  /**
   * Channel Quality Indicator.
   */
  private int cqi = Integer.MAX_VALUE;
  /**
   * Reference Signal Received Power.
   */
  private int rsrp = Integer.MAX_VALUE;
  /**
   * Reference Signal Received Quality.
   */
  private int rsrq = Integer.MAX_VALUE;
  /**
   * Reference Signal Signal-to-Noise Ratio.
   */
  private int rssnr = Integer.MAX_VALUE;

  /**
   * Copies the EARFCN-level state through super, then the four quality fields.
   */
  public LteSignalQualityCellInfo(LteSignalQualityCellInfo lteSignalQualityCellInfo) {
    super(lteSignalQualityCellInfo);
    cqi = lteSignalQualityCellInfo.cqi;
    rsrp = lteSignalQualityCellInfo.rsrp;
    rsrq = lteSignalQualityCellInfo.rsrq;
    rssnr = lteSignalQualityCellInfo.rssnr;
  }

  public LteSignalQualityCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject object) throws JSONException {
    super.putFields(object);
    // Each quality field is serialized as Integer.MAX_VALUE until a reading is available.
    object.put("cqi", cqi);
    object.put("rsrp", rsrp);
    object.put("rsrq", rsrq);
    object.put("rssnr", rssnr);
  }

  @Override
  public LteSignalQualityCellInfo clone() {
    return new LteSignalQualityCellInfo(this);
  }

  /**
   * Copy relevant signal information from source, omitting {@link Integer#MAX_VALUE}, values to
   * this instance.
   *
   * @param signalStrengthLte source
   * @return this
   */
  @Override
  public LteSignalQualityCellInfo updateSignal(CellSignalStrengthLte signalStrengthLte) {
    // The base signal fields, including timing advance, are updated before the quality fields.
    super.updateSignal(signalStrengthLte);
    // Each quality value is taken only when available, so a missing reading keeps the last one.
    cqi = valueOrInt(signalStrengthLte.getCqi(), cqi);
    rsrp = valueOrInt(signalStrengthLte.getRsrp(), rsrp);
    rsrq = valueOrInt(signalStrengthLte.getRsrq(), rsrq);
    rssnr = valueOrInt(signalStrengthLte.getRssnr(), rssnr);
    return this;
  }
}
