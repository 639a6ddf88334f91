/*
 * Holds one snapshot of cellular signal readings as labelled value objects, filled either from an
 * Android SignalStrength plus the shared SignalStore or from four given integers. The CDMA, EVDO
 * and GSM readings come from public SignalStrength getters, while the LTE readings are pulled
 * through reflection on named SignalStrength fields. selectBest then chooses the single reading
 * that represents the signal: the stored strength first, then the GSM/LTE or CDMA/EVDO branch
 * according to the GSM flag.
 */
package pl.rendator.rfcore.signal;

import android.telephony.SignalStrength;

import app.parse.Bootstrap;

import app.reflect.Accessor;
import app.reflect.Reflections;

import pl.rendator.rfcore.signal.value.AsuValue;
import pl.rendator.rfcore.signal.value.CinrValue;
import pl.rendator.rfcore.signal.value.DbValue;
import pl.rendator.rfcore.signal.value.DbmLevelValue;
import pl.rendator.rfcore.signal.value.DecibelValue;
import pl.rendator.rfcore.signal.value.DefaultedValue;
import pl.rendator.rfcore.signal.value.RawValue;
import pl.rendator.rfcore.signal.value.RssiValue;
import pl.rendator.rfcore.signal.value.RsrqValue;
import pl.rendator.rfcore.signal.value.RxQualityValue;
import pl.rendator.rfcore.signal.value.SignalValue;
import pl.rendator.rfcore.signal.value.SnrValue;

public class CellPolicy {
    private final RawValue<Integer> cdmaRssi = new DbmLevelValue("CDMA RSSI");
    private final SignalValue<Integer,Double> cdmaEcio = new DecibelValue("CDMA Ec/Io ");
    private final RawValue<Integer> evdoRssi = new DbmLevelValue("EVDO RSSI");
    private final RawValue<Integer> evdoEcio = new SnrValue("EVDO Ec/Io");
    private final RawValue<Integer> evdoSnr = new CinrValue("EVDO SNR");
    private final AsuValue gsmSignalStrength = new AsuValue("GSM signal strength");
    private final RxQualityValue gsmBitErrorRate = new RxQualityValue("GSM bit error rate");
    private final RawValue<Boolean> isGsm = new RawValue<>("Is GSM", null);
    private final AsuValue lteSignalStrength = new AsuValue("LTE signal strength");
    private final RawValue<Integer> lteRssnr = new DbValue("LTE RSSNR");
    private final RssiValue lteRsrp = new RssiValue("LTE RSRP");
    private final RsrqValue lteRsrq = new RsrqValue("LTE RSRQ");
    private final RawValue<Integer> lteCqi = new RawValue<>("LTE CQI", "?");
    /**
     * Filled from the shared store rather than from SignalStrength, with Integer.MAX_VALUE as its
     * default; when it is present, selectBest returns it ahead of every other reading.
     */
    private final DefaultedValue<Integer> strength = new DefaultedValue<>("Strength", "dBm", Integer.MAX_VALUE);

    private CellPolicy() {

    }

    public static CellPolicy newEmpty() {
        return new CellPolicy();
    }

    public static CellPolicy fromSignalStrength(SignalStrength raw, SignalStore store) {
        final CellPolicy cellPolicy = new CellPolicy();

        // A null SignalStrength yields an all-empty policy and the store is then not read, so
        // store can be null only in that case.
        if (raw == null) {
            return cellPolicy;
        }

        cellPolicy.cdmaRssi.setRawValue(raw.getCdmaDbm());
        cellPolicy.cdmaEcio.setRawValue(raw.getCdmaEcio());
        cellPolicy.evdoRssi.setRawValue(raw.getEvdoDbm());
        cellPolicy.evdoEcio.setRawValue(raw.getEvdoEcio());
        cellPolicy.evdoSnr.setRawValue(raw.getEvdoSnr());
        cellPolicy.gsmSignalStrength.setRawValue(raw.getGsmSignalStrength());
        cellPolicy.gsmBitErrorRate.setRawValue(raw.getGsmBitErrorRate());
        cellPolicy.isGsm.setRawValue(raw.isGsm());


        // The accessor from the global Bootstrap instance resolves each hidden field by name, and
        // Reflections.getFieldInt reads that field from this raw object.
        Accessor accessor = Bootstrap.instance.getAccessor();

        // LTE values are read from hidden SignalStrength members
        cellPolicy.lteCqi.setRawValue(Reflections.getFieldInt(accessor.getDeclaredField(SignalStrength.class, "mLteCqi"), raw));
        cellPolicy.lteRssnr.setRawValue(Reflections.getFieldInt(accessor.getDeclaredField(SignalStrength.class, "mLteRssnr"), raw));
        cellPolicy.lteRsrq.setRawValue(Reflections.getFieldInt(accessor.getDeclaredField(SignalStrength.class, "mLteRsrq"), raw));
        cellPolicy.lteRsrp.setRawValue(Reflections.getFieldInt(accessor.getDeclaredField(SignalStrength.class, "mLteRsrp"), raw));
        // Takes the value currently held under the store's STRENGTH entry, so it reflects whatever
        // was last stored there rather than this SignalStrength.
        cellPolicy.strength.setRawValue(store.STRENGTH.getValue().getValue());

        cellPolicy.lteSignalStrength.setRawValue(Reflections.getFieldInt(accessor.getDeclaredField(SignalStrength.class, "mLteSignalStrength"), raw));

        return cellPolicy;
    }

    /**
     * Builds a GSM-flagged policy from plain numbers. With isGsm set to true, selectBest returns
     * actualCellStrength when present, else rsrp, else the GSM ASU value, and the CDMA/EVDO fields
     * stay empty.
     */
    public static CellPolicy fromValues(Integer gsmsignalstrength, Integer ltesignalstrength, Integer rsrp, Integer actualCellStrength) {
        CellPolicy cellPolicy = newEmpty();
        cellPolicy.isGsm.setRawValue(true);
        cellPolicy.gsmSignalStrength.setRawValue(gsmsignalstrength);
        cellPolicy.lteSignalStrength.setRawValue(ltesignalstrength);
        cellPolicy.strength.setRawValue(actualCellStrength);
        cellPolicy.lteRsrp.setRawValue(rsrp);
        return cellPolicy;
    }

    public RawValue<Integer> getCdmaRssi() {
        return this.cdmaRssi;
    }

    public SignalValue<Integer, Double> getCdmaEcio() {
        return this.cdmaEcio;
    }

    public RawValue<Integer> getStrength() {
        return this.strength;
    }

    public RawValue<Integer> getEvdoRssi() {
        return this.evdoRssi;
    }

    public RawValue<Integer> getEvdoEcio() {
        return this.evdoEcio;
    }

    public RawValue<Integer> getEvdoSnr() {
        return this.evdoSnr;
    }

    public AsuValue getGsmSignalStrength() {
        return this.gsmSignalStrength;
    }

    public RxQualityValue getGsmBitErrorRate() {
        return this.gsmBitErrorRate;
    }

    public RawValue<Boolean> getIsGsm() {
        return this.isGsm;
    }

    public RawValue<Integer> getLteCqi() {
        return this.lteCqi;
    }

    public RssiValue getLteRsrp() {
        return this.lteRsrp;
    }

    public RsrqValue getLteRsrq() {
        return this.lteRsrq;
    }

    public RawValue<Integer> getLteRssnr() {
        return this.lteRssnr;
    }

    public AsuValue getLteSignalStrength() {
        return this.lteSignalStrength;
    }

    /**
     * Example: with no strength and isGsm false, cdmaRssi -90 and evdoRssi -80 give cdmaRssi, the
     * smaller raw value; if only one of the two is present, that one is returned.
     */
    public SignalValue<Integer, Integer> selectBest() {
        if (!this.strength.isMissing())
            return strength;

        // A missing GSM flag is treated like false, and if cdmaRssi is missing, evdoRssi is
        // returned even when it is missing too.
        if (this.isGsm.isMissing() || !this.isGsm.getRawValue())
            return cdmaRssi.isMissing() ? evdoRssi : (this.evdoRssi.isMissing() ? this.cdmaRssi :
                    (this.cdmaRssi.getRawValue() < this.evdoRssi.getRawValue() ? this.cdmaRssi : this.evdoRssi));
        else {
            // GSM branch: LTE RSRP wins when present, otherwise the GSM ASU reading is returned as
            // is.
            return this.lteRsrp.isMissing() ? this.gsmSignalStrength : this.lteRsrp;
        }
    }

    @Override
    public String toString() {
        // Concatenates each value's own string form in a fixed order, with no separator added
        // here.
        return "" + cdmaRssi + cdmaEcio + evdoRssi + evdoEcio + evdoSnr + gsmSignalStrength + gsmBitErrorRate + isGsm + lteSignalStrength + lteRsrp + lteRsrq + lteRssnr + lteCqi + strength;
    }
}
