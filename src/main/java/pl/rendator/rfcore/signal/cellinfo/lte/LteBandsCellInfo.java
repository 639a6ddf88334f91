package pl.rendator.rfcore.signal.cellinfo.lte;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityLte;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE cell capable of storing a list of Bands identity attribute.
 *
 * It is expected to be initialized with
 * {@link LteBandsCellInfo#LteBandsCellInfo(boolean, CellRole)} and
 * {@link LteBandsCellInfo#updateIdentity(CellIdentityLte)} and
 * {@link LteBandsCellInfo#updateSignal(CellSignalStrengthLte)} afterwards.
 */
@TargetApi(Build.VERSION_CODES.R)
public class LteBandsCellInfo extends LteRssiCellInfo {

  /**
   * Frequency bands of the cell.
   */
  private List<Integer> bands;

  /**
   * The copy constructor assigns the bands list reference directly.
   */
  public LteBandsCellInfo(LteBandsCellInfo lteBandCellInfo) {
    super(lteBandCellInfo);
    bands = lteBandCellInfo.bands;
  }

  public LteBandsCellInfo(boolean registered, CellRole role) {
    super(registered, role);
    // Starts with an empty list, so putFields writes an empty JSON array instead of null before
    // any update.
    bands = new ArrayList<>();
  }

  @Override
  protected void putFields(final JSONObject object) throws JSONException {
    super.putFields(object);
    // Bands are written as a JSON array in list order.
    object.put("bands", new JSONArray(bands));
  }

  @Override
  public LteBandsCellInfo clone() {
    return new LteBandsCellInfo(this);
  }

  /**
   * Copy relevant identity information from source, omitting {@link Integer#MAX_VALUE} values, to
   * this instance.
   *
   * @param cellIdentity source
   * @return this
   */
  @Override
  public LteBandsCellInfo updateIdentity(CellIdentityLte cellIdentity) {
    super.updateIdentity(cellIdentity);
    // listOrDefault decides whether the platform's band list replaces the stored one or the
    // current list is kept.
    bands = listOrDefault(cellIdentity.getBands(), bands);
    return this;
  }
}
