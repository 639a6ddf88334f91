package pl.rendator.rfcore.signal.cellinfo.gsm;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityGsm;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;

/**
 * GSM cell capable of storing ARFCN and BSIC identity fields.
 *
 * It is expected to be initialized with
 * {@link GsmArfcnCellInfo#GsmArfcnCellInfo(boolean, CellRole)} and
 * {@link GsmArfcnCellInfo#updateIdentity(CellIdentityGsm)} and
 * {@link GsmArfcnCellInfo#updateSignal(CellSignalStrengthGsm)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.N)
public class GsmArfcnCellInfo extends GsmCellInfo {

  /**
   * ARFCN and BSIC also default to the unavailable value until updateIdentity supplies them.
   */
  private int arfcn = Integer.MAX_VALUE;
  private int bsic = Integer.MAX_VALUE;

  public GsmArfcnCellInfo(GsmArfcnCellInfo arfcnCellInfo) {
    super(arfcnCellInfo);
    arfcn = arfcnCellInfo.arfcn;
    bsic = arfcnCellInfo.bsic;
  }

  public GsmArfcnCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  /**
   * Extracts a 16b mask of the ARFCN field from {@link CellIdentityGsm} instance.
   *
   * @param identityGsm Instance to extract ARFCN from.
   * @return 16b mask of ARFCN.
   */
  private int arfcnOf(CellIdentityGsm identityGsm) {
    // A null identity or an unavailable ARFCN yields the unavailable value, so the stored ARFCN is
    // kept.
    if (identityGsm == null) {
      return Integer.MAX_VALUE;
    }
    int arfcn = identityGsm.getArfcn();
    if (arfcn == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else {
      return BitMask.MASK_16.applyMask(arfcn);
    }
  }

  /**
   * Extracts a 6b mask of the BSIC field from {@link CellIdentityGsm} instance.
   *
   * @param identityGsm Instance to extract BSIC from.
   * @return 6b mask of BSIC.
   */
  private int bsicOf(CellIdentityGsm identityGsm) {
    // BSIC is masked to 6 bits, not 16 like the other GSM identity fields.
    if (identityGsm == null) {
      return Integer.MAX_VALUE;
    }
    int bsic = identityGsm.getBsic();
    if (bsic == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else {
      return BitMask.MASK_6.applyMask(bsic);
    }
  }

  @Override
  protected void putFields(final JSONObject jsonFields) throws JSONException {
    super.putFields(jsonFields);
    jsonFields.put("arfcn", arfcn);
    jsonFields.put("bsic", bsic);
  }

  @Override
  protected int getSecondIdentity() {
    // The second and third identities hold ARFCN and BSIC here; the base class returns the
    // unavailable value for both.
    return arfcn;
  }

  @Override
  protected int getThirdIdentity() {
    return bsic;
  }

  @Override
  public GsmArfcnCellInfo clone() {
    return new GsmArfcnCellInfo(this);
  }

  /**
   * Copy relevant identity information from source, omitting {@link Integer#MAX_VALUE} values, to
   * this instance.
   *
   * @param cellIdentity source
   * @return this
   */
  @Override
  public GsmArfcnCellInfo updateIdentity(CellIdentityGsm cellIdentity) {
    // Base identity fields are updated first, then ARFCN and BSIC from the same identity object.
    super.updateIdentity(cellIdentity);

    arfcn = valueOrInt(arfcnOf(cellIdentity), arfcn);
    bsic = valueOrInt(bsicOf(cellIdentity), bsic);

    return this;
  }

  @Override
  public int getCid() {
    return bsic;
  }

  @Override
  public int getMnc() {
    return arfcn;
  }
}
