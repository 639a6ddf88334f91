/*
 * Adds the string forms of MCC and MNC alongside the parent's integer mcc and mnc. They are
 * updated after the parent's identity step and written to JSON as mccString and mncString.
 */
package pl.rendator.rfcore.signal.cellinfo.wcdma;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityWcdma;

import app.reflect.Accessor;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.P)
public class CellInfoWcdmaPlmn extends CellInfoWcdmaUarfcn {

    /**
     * These stay null until an identity supplies them; while they are null, putFields leaves their
     * keys out, because JSONObject.put removes a key given null.
     */
    private String mccString;
    private String mncString;

    public CellInfoWcdmaPlmn(CellInfoWcdmaPlmn i) {
        super(i);
        this.mccString = i.mccString;
        this.mncString = i.mncString;
    }

    public CellInfoWcdmaPlmn(boolean registered, CellRole connection,
                             Accessor reflector) {
        super(registered, connection, reflector);
    }

    @Override
    protected void putFields(JSONObject into) throws JSONException {
        super.putFields(into);
        into.put("mccString", mccString);
        into.put("mncString", mncString);
    }

    @Override
    public CellInfoWcdmaPlmn clone() {
        return new CellInfoWcdmaPlmn(this);
    }

    /**
     * c must not be null: the parent calls getMcc on it, and this method calls getMccString on it
     * directly.
     */
    @Override
    public CellInfoWcdmaPlmn applyCellIdentity(CellIdentityWcdma c) {
        super.applyCellIdentity(c);
        this.mccString = valueOrString(c.getMccString(), mccString);
        this.mncString = valueOrString(c.getMncString(), mncString);
        return this;
    }
}
