package pl.rendator.rfcore.signal.cellinfo.lte;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE cell capable of storing bandwidth and string MNC / MCC identity attributes.
 *
 * It is expected to be initialized with
 * {@link LteBandwidthCellInfo#LteBandwidthCellInfo(boolean, CellRole)} and
 * {@link LteBandwidthCellInfo#updateIdentity(CellIdentityLte)} and
 * {@link LteBandwidthCellInfo#updateSignal(CellSignalStrengthLte)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.P)
public class LteBandwidthCellInfo extends LteSignalQualityCellInfo {

  /**
   * Cell bandwidth.
   */
  private int bandwidth = Integer.MAX_VALUE;
  /**
   * MCC represented as String.
   */
  private String mccString;
  /**
   * MNC represented as String.
   */
  private String mncString;

  /**
   * Copies the inherited state through super, then bandwidth and the operator strings.
   */
  public LteBandwidthCellInfo(LteBandwidthCellInfo lteBandwidthCellInfo) {
    super(lteBandwidthCellInfo);
    bandwidth = lteBandwidthCellInfo.bandwidth;
    mccString = lteBandwidthCellInfo.mccString;
    mncString = lteBandwidthCellInfo.mncString;
  }

  public LteBandwidthCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject object) throws JSONException {
    super.putFields(object);
    // The operator strings stay null until the first updateIdentity supplies them.
    object.put("bandwidth", bandwidth);
    object.put("mccString", mccString);
    object.put("mncString", mncString);
  }

  @Override
  public LteBandwidthCellInfo clone() {
    return new LteBandwidthCellInfo(this);
  }

  /**
   * Copy relevant identity information from source, omitting {@link Integer#MAX_VALUE} values, to
   * this instance.
   *
   * @param cellIdentity source
   * @return this
   */
  @Override
  public LteBandwidthCellInfo updateIdentity(CellIdentityLte cellIdentity) {
    // Inherited identity fields, including EARFCN, are updated before the strings and bandwidth.
    super.updateIdentity(cellIdentity);
    mccString = valueOrString(cellIdentity.getMccString(), mccString);
    mncString = valueOrString(cellIdentity.getMncString(), mncString);
    // An unavailable bandwidth keeps the stored value.
    bandwidth = valueOrInt(cellIdentity.getBandwidth(), bandwidth);
    return this;
  }

  @Override
  public int getArfcn() {
    // getArfcn returns the stored bandwidth here; the base LTE class returns the unavailable
    // value.
    return bandwidth;
  }
}
