/*
 * Adds the WCDMA Ec/No reading on top of the PLMN-string snapshot. It is taken from getEcNo after
 * the parent's signal update and written to JSON as ecNo.
 */
package pl.rendator.rfcore.signal.cellinfo.wcdma;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellSignalStrengthWcdma;

import app.reflect.Accessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getEcNo exists only from Android R; the annotation only silences lint, so callers must check the
 * SDK level themselves.
 */
@TargetApi(Build.VERSION_CODES.R)
public class CellInfoWcdmaEcNo extends CellInfoWcdmaPlmn {

    private int ecNo = Integer.MAX_VALUE;

    public CellInfoWcdmaEcNo(CellInfoWcdmaEcNo i) {
        super(i);
        this.ecNo = i.ecNo;
    }

    public CellInfoWcdmaEcNo(boolean registered, CellRole connection,
                             Accessor reflector) {
        super(registered, connection, reflector);
    }


    @Override
    protected void putFields(JSONObject into) throws JSONException {
        super.putFields(into);
        into.put("ecNo", ecNo);
    }

    @Override
    public CellInfoWcdmaEcNo clone() {
        return new CellInfoWcdmaEcNo(this);
    }

    /**
     * The parent's dBm or RSSI logic runs first, so this override keeps that fallback; Ec/No is
     * then folded in, with the current value as the second argument.
     */
    @Override
    public CellInfoWcdmaEcNo applySignalStrength(CellSignalStrengthWcdma sStrength) {
        super.applySignalStrength(sStrength);
        this.ecNo = valueOrInt(sStrength.getEcNo(), ecNo);
        return this;
    }
}
