/*
 * Holds the identity and signal readings of one 5G NR cell as a mutable snapshot built from the
 * platform's CellIdentityNr and CellSignalStrengthNr. A caller constructs it with a registered
 * flag and a role, then calls applyCellIdentity and applySignalStrength. Each of these passes
 * every new reading to a valueOr helper together with the field's current value, and returns this
 * so calls can be chained. putFields writes the fields to JSON after the base class's fields,
 * clone goes through the copy constructor, and accept hands the object to a CellFactory through
 * NrDispatch.
 */
package pl.rendator.rfcore.signal.cellinfo.nr;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellSignalStrengthNr;

import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.BitMask;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cells.strategy.RegisteredCellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * The annotation only silences lint API-level checks; CellIdentityNr exists from Android Q, so
 * callers must create this class only on Q or later.
 */
@TargetApi(Build.VERSION_CODES.Q)
public class CellInfoNr2 extends RegisteredCellStrategy implements NrCellInfo {

    /**
     * Kept here as well as being passed to the base class, so that getRole can see whether the
     * role was given as UNKNOWN.
     */
    private final CellRole connection;

    /**
     * Every reading starts at its type's MAX_VALUE, which the helpers below also return for a null
     * identity or an unavailable platform value, so an unset field and a missing reading look the
     * same.
     */
    private long nci = Long.MAX_VALUE;
    private int tac = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
    private int nrarfcn = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;
    private int csiRsrp = Integer.MAX_VALUE;
    private int csiRsrq = Integer.MAX_VALUE;
    private int csiSinr = Integer.MAX_VALUE;
    private int ssRsrp = Integer.MAX_VALUE;
    private int ssRsrq = Integer.MAX_VALUE;
    private int ssSinr = Integer.MAX_VALUE;
    /**
     * These start as null; while they are null, putFields leaves mccString and mncString out,
     * because JSONObject.put with a null value removes the key.
     */
    private String mcc;
    private String mnc;

    /**
     * Used by clone: the base state is copied through super(i), then each field of this class. All
     * of these are primitives, strings or the shared role, so later changes to i do not reach the
     * copy.
     */
    public CellInfoNr2(CellInfoNr2 i) {
        super(i);
        this.connection = i.connection;
        this.nci = i.nci;
        this.tac = i.tac;
        this.mcc = i.mcc;
        this.mnc = i.mnc;
        this.pci = i.pci;
        this.nrarfcn = i.nrarfcn;
        this.asuLevel = i.asuLevel;
        this.dbm = i.dbm;
        this.csiRsrp = i.csiRsrp;
        this.csiRsrq = i.csiRsrq;
        this.csiSinr = i.csiSinr;
        this.ssRsrp = i.ssRsrp;
        this.ssRsrq = i.ssRsrq;
        this.ssSinr = i.ssSinr;
    }

    /**
     * Every reading stays unset until applyCellIdentity and applySignalStrength fill it in.
     */
    public CellInfoNr2(boolean registered, CellRole connection) {
        super(registered, connection);
        this.connection = connection;
    }

    /**
     * A null identity, or an NCI the platform reports as Long.MAX_VALUE, gives Long.MAX_VALUE; any
     * other value is masked with BitMask.MASK_36. The early return keeps the marker unchanged
     * rather than passing it through the mask.
     */
    private long nciOf(CellIdentityNr c) {
        if (c == null) {
            return Long.MAX_VALUE;
        }
        final long r = c.getNci();
        if (r == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        } else {
            return BitMask.MASK_36.applyMaskLong(r);
        }
    }

    /**
     * A null identity gives Integer.MAX_VALUE; otherwise the platform's NRARFCN is returned
     * unchanged, the unavailable marker included.
     */
    private int nrarfcnOf(CellIdentityNr c) {
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        final int r = c.getNrarfcn();
        if (r == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return r;
        }
    }

    /**
     * Same rule as nrarfcnOf, applied to the PCI.
     */
    private int pciOf(CellIdentityNr c) {
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        final int r = c.getPci();
        if (r == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return r;
        }
    }

    /**
     * A null identity, or the unavailable marker, gives Integer.MAX_VALUE; any other TAC is masked
     * with BitMask.MASK_24.
     */
    private int tacOf(CellIdentityNr c) {
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        final int r = c.getTac();
        if (r == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return BitMask.MASK_24.applyMask(r);
        }
    }

    /**
     * Numeric fields still at MAX_VALUE are written as that number, so JSON readers see 2147483647
     * or 9223372036854775807 for a missing reading.
     */
    @Override
    protected void putFields(JSONObject into) throws JSONException {
        super.putFields(into);
        into.put("mccString", mcc);
        into.put("mncString", mnc);
        into.put("nci", nci);
        into.put("nrarfcn", nrarfcn);
        into.put("pci", pci);
        into.put("tac", tac);
        into.put("asuLevel", asuLevel);
        into.put("dbm", dbm);
        into.put("csiRsrp", csiRsrp);
        into.put("csiRsrq", csiRsrq);
        into.put("csiSinr", csiSinr);
        into.put("ssRsrp", ssRsrp);
        into.put("ssRsrq", ssRsrq);
        into.put("ssSinr", ssSinr);
    }

    @Override
    protected int getFirstIdentity() {
        return 5;
    }

    /**
     * The second and third identities are the NRARFCN and the PCI, so both stay Integer.MAX_VALUE
     * until an identity has been applied.
     */
    @Override
    protected int getSecondIdentity() {
        return nrarfcn;
    }

    @Override
    protected int getThirdIdentity() {
        return pci;
    }

    /**
     * Covariant return through the copy constructor; CellInfoNrBands overrides it so that a clone
     * keeps its runtime type.
     */
    @Override
    public CellInfoNr2 clone() {
        return new CellInfoNr2(this);
    }

    /**
     * c must not be null, because getMccString and getMncString are called on it directly, even
     * though the numeric helpers accept null.
     */
    public CellInfoNr2 applyCellIdentity(CellIdentityNr c) {
        nci = valueOrLong(nciOf(c), nci);
        tac = valueOrInt(tacOf(c), tac);
        mcc = valueOrString(c.getMccString(), mcc);
        mnc = valueOrString(c.getMncString(), mnc);
        pci = valueOrInt(pciOf(c), pci);
        nrarfcn = valueOrInt(nrarfcnOf(c), nrarfcn);
        return this;
    }

    /**
     * sStrength must not be null, since every getter is called on it directly. CSI and SS
     * measurements are kept in separate fields, each pair of RSRP, RSRQ and SINR coming from its
     * own getter.
     */
    public CellInfoNr2 applySignalStrength(CellSignalStrengthNr sStrength) {
        asuLevel = valueOrInt(sStrength.getAsuLevel(), asuLevel);
        dbm = valueOrInt(sStrength.getDbm(), dbm);
        csiRsrp = valueOrInt(sStrength.getCsiRsrp(), csiRsrp);
        csiRsrq = valueOrInt(sStrength.getCsiRsrq(), csiRsrq);
        csiSinr = valueOrInt(sStrength.getCsiSinr(), csiSinr);
        ssRsrp = valueOrInt(sStrength.getSsRsrp(), ssRsrp);
        ssRsrq = valueOrInt(sStrength.getSsRsrq(), ssRsrq);
        ssSinr = valueOrInt(sStrength.getSsSinr(), ssSinr);
        return this;
    }

    @Override
    public int getCid() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getLac() {
        return pci;
    }

    @Override
    public int getPsc() {
        return dbm;
    }

    @Override
    public long getNci() {
        return nci;
    }

    @Override
    public String getMccMnc() {
        return "NCI";
    }

    @Override
    public int getArfcn() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getOperatorName() {
        return "TAC";
    }

    @Override
    public int getPci() {
        return Integer.MAX_VALUE;
    }

    @Override
    public RadioType getType() {
        return RadioType._5G;
    }

    @Override
    public int getTac() {
        return tac;
    }

    @Override
    public CellRole getRole() {
        // Example: a fresh object with role UNKNOWN and no identity applied still has nci at
        // Long.MAX_VALUE, so it reports SECONDARY.
        if (connection != CellRole.UNKNOWN) {
            return super.getRole();
        }
        // Without a known role, infer it from the reported cell identity
        return getNci() == Long.MAX_VALUE ? CellRole.SECONDARY : CellRole.NONE;
    }

    @Override
    public int getMnc() {
        return nrarfcn;
    }

    /**
     * Double dispatch: the visitor receives this object typed as NrCellInfo and returns the
     * CellStrategy it builds.
     */
    @Override
    public CellStrategy accept(CellFactory visitor, Object arg) {
        return NrDispatch.dispatch(this, visitor, arg);
    }
}
