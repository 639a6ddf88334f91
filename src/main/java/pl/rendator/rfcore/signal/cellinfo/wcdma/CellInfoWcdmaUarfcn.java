/*
 * Adds the UARFCN to the WCDMA snapshot. It is read from the identity after the parent's update,
 * masked with BitMask.MASK_16, written to JSON as uarfcn, and served as the second identity.
 */
package pl.rendator.rfcore.signal.cellinfo.wcdma;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityWcdma;

import app.reflect.Accessor;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;

@TargetApi(Build.VERSION_CODES.N)
public class CellInfoWcdmaUarfcn extends CellInfoWcdma2 {

    private int uarfcn = Integer.MAX_VALUE;

    public CellInfoWcdmaUarfcn(CellInfoWcdmaUarfcn i) {
        super(i);
        this.uarfcn = i.uarfcn;
    }

    public CellInfoWcdmaUarfcn(boolean registered, CellRole connection,
                               Accessor reflector) {
        super(registered, connection, reflector);
    }

    /**
     * A null identity gives Integer.MAX_VALUE; any value the identity reports is masked with
     * BitMask.MASK_16.
     */
    private int uarfcnOf(CellIdentityWcdma c) {
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        return BitMask.MASK_16.applyMask(c.getUarfcn());
    }

    @Override
    protected void putFields(JSONObject into) throws JSONException {
        super.putFields(into);
        into.put("uarfcn", uarfcn);
    }

    /**
     * Replaces the parent's fixed Integer.MAX_VALUE, so the second identity is the UARFCN once an
     * identity has been applied, and Integer.MAX_VALUE before that.
     */
    @Override
    protected int getSecondIdentity() {
        return uarfcn;
    }

    @Override
    public CellInfoWcdmaUarfcn clone() {
        return new CellInfoWcdmaUarfcn(this);
    }

    /**
     * The parent's CID, LAC, MCC, MNC and PSC updates run first; the UARFCN is then folded in,
     * with the current value as the second argument.
     */
    @Override
    public CellInfoWcdmaUarfcn applyCellIdentity(CellIdentityWcdma c) {
        super.applyCellIdentity(c);
        uarfcn = valueOrInt(uarfcnOf(c), uarfcn);
        return this;
    }

    @Override
    public int getMnc() {
        return uarfcn;
    }
}
