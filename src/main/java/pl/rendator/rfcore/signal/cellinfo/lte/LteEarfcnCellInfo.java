package pl.rendator.rfcore.signal.cellinfo.lte;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityLte;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;

/**
 * LTE cell capable of storing EARFCN identity attribute.
 *
 * It is expected to be initialized with {@link LteEarfcnCellInfo#LteEarfcnCellInfo(boolean,
 *CellRole)} and {@link LteEarfcnCellInfo#updateIdentity(CellIdentityLte)} and
 * {@link LteEarfcnCellInfo#updateSignal(CellSignalStrengthLte)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.N)
public class LteEarfcnCellInfo extends LteCellInfo {

  /**
   * Second identity value.
   */
  private int earfcn = Integer.MAX_VALUE;

  /**
   * Copies the base LTE state through super, then EARFCN.
   */
  public LteEarfcnCellInfo(LteEarfcnCellInfo lteArfcnCellInfo) {
    super(lteArfcnCellInfo);
    earfcn = lteArfcnCellInfo.earfcn;
  }

  public LteEarfcnCellInfo(boolean registered, CellRole role) {
    super(registered, role);
  }

  /**
   * Extracts 18b mask of EARFCN from {@link CellIdentityLte} instance.
   *
   * @param identityLte Instance to extract EARFCN from.
   * @return EARFCN.
   */
  private int earfcnOf(CellIdentityLte identityLte) {
    // A null identity or an unavailable EARFCN keeps the stored EARFCN.
    if (identityLte == null) {
      return Integer.MAX_VALUE;
    }
    int earfcn = identityLte.getEarfcn();
    if (earfcn == Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else {
      // EARFCN is masked to 18 bits, wider than the 16-bit TAC.
      return BitMask.MASK_18.applyMask(earfcn);
    }
  }

  @Override
  protected void putFields(final JSONObject object) throws JSONException {
    super.putFields(object);
    object.put("earfcn", earfcn);
  }

  @Override
  protected int getSecondIdentity() {
    // Replaces the unavailable second identity of LteCellInfo with the EARFCN.
    return earfcn;
  }

  @Override
  public LteEarfcnCellInfo clone() {
    return new LteEarfcnCellInfo(this);
  }

  /**
   * Copy relevant identity information from source, omitting {@link Integer#MAX_VALUE} values, to
   * this instance.
   *
   * @param cellIdentity source
   * @return this
   */
  @Override
  public LteEarfcnCellInfo updateIdentity(CellIdentityLte cellIdentity) {
    // Base identity fields are updated first, then EARFCN from the same identity object.
    super.updateIdentity(cellIdentity);
    earfcn = valueOrInt(earfcnOf(cellIdentity), earfcn);
    return this;
  }

  @Override
  public int getMnc() {
    return earfcn;
  }
}
