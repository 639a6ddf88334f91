/*
 * Extends the NR cell snapshot with the list of NR bands from CellIdentityNr, written to JSON as a
 * "bands" array after the parent's fields.
 */
package pl.rendator.rfcore.signal.cellinfo.nr;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityNr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.R)
public class CellInfoNrBands extends CellInfoNr2 {

    private List<Integer> bands;

    public CellInfoNrBands(CellInfoNrBands i) {
        super(i);
        this.bands = i.bands;
    }

    /**
     * Starting with an empty list means putFields writes an empty array, rather than failing or
     * leaving the key out, before any identity arrives.
     */
    public CellInfoNrBands(boolean registered, CellRole connection) {
        super(registered, connection);
        bands = new ArrayList<>();
    }

    @Override
    protected void putFields(JSONObject into) throws JSONException {
        super.putFields(into);
        into.put("bands", new JSONArray(bands));
    }

    @Override
    public CellInfoNrBands clone() {
        return new CellInfoNrBands(this);
    }

    /**
     * The parent's identity update runs first; the band list is then replaced through
     * listOrDefault, with the current list as the second argument.
     */
    @Override
    public CellInfoNrBands applyCellIdentity(CellIdentityNr c) {
        super.applyCellIdentity(c);
        bands = listOrDefault(c.getBands(), bands);
        return this;
    }
}
