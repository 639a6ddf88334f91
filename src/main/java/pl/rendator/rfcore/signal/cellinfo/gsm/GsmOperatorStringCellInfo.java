package pl.rendator.rfcore.signal.cellinfo.gsm;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM cell capable of storing MCC & MNC fields as both numbers and String representations.
 *
 * It is expected to be initialized using {@link GsmOperatorStringCellInfo#GsmOperatorStringCellInfo(
 *boolean, CellRole)} and {@link GsmOperatorStringCellInfo#updateIdentity(CellIdentityGsm)} and
 * {@link GsmOperatorStringCellInfo#updateSignal(CellSignalStrengthGsm)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class GsmOperatorStringCellInfo extends GsmTimingAdvanceCellInfo {

  /**
   * MCC represented as String.
   */
  private String mccString;
  /**
   * MNC represented as String.
   */
  private String mncString;

  /**
   * Copies every inherited field through super, then the two operator strings.
   */
  public GsmOperatorStringCellInfo(GsmOperatorStringCellInfo gsmArfcnCellInfo) {
    super(gsmArfcnCellInfo);
    mccString = gsmArfcnCellInfo.mccString;
    mncString = gsmArfcnCellInfo.mncString;
  }

  public GsmOperatorStringCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  @Override
  protected void putFields(final JSONObject jsonFields) throws JSONException {
    super.putFields(jsonFields);
    // The strings stay null until the first updateIdentity supplies them.
    jsonFields.put("mccString", mccString);
    jsonFields.put("mncString", mncString);
  }

  @Override
  public GsmOperatorStringCellInfo clone() {
    return new GsmOperatorStringCellInfo(this);
  }

  /**
   * Copy relevant identity information from source, omitting {@link Integer#MAX_VALUE} values, to
   * this instance.
   *
   * @param cellIdentity source
   * @return this
   */
  @Override
  public GsmOperatorStringCellInfo updateIdentity(final CellIdentityGsm cellIdentity) {
    // The numeric MCC and MNC are updated by super; the string forms are kept alongside them, not
    // instead of them.
    super.updateIdentity(cellIdentity);
    // valueOrString takes the new string only when one is available and otherwise keeps the stored
    // one; a null identity keeps both.
    if (cellIdentity != null) {
      mccString = valueOrString(cellIdentity.getMccString(), mccString);
      mncString = valueOrString(cellIdentity.getMncString(), mncString);
    }
    return this;
  }
}
