/*
 * Holds labelled per-cell radio readings in RawValue holders, grouped into common fields,
 * CDMA-only fields and a JSON array of cells, and dumps them as text in toString. Instances come
 * only from create(). Getters return the holder objects themselves, so the set of fields is fixed,
 * while the cells array can be replaced through setCells.
 */
package pl.rendator.rfcore.signal.provider;

import org.json.JSONArray;
import org.json.JSONException;

import pl.rendator.rfcore.signal.value.DefaultedValue;
import pl.rendator.rfcore.signal.value.RawValue;

public class CellState {
    private final RawValue<Boolean> isGsm = new RawValue<>("Is GSM", null);
    private final RawValue<Long> cid = new RawValue<>("CID/CI", null);
    private final RawValue<Integer> lac = new RawValue<>("LAC/TAC", null);

    /**
     * DefaultedValue takes a third argument as its default: Integer.MAX_VALUE for these radio
     * fields and -1 for the CDMA ids below. The three plain RawValue fields above have none.
     */
    private final RawValue<Integer> pci = new DefaultedValue<>("PCI", null, Integer.MAX_VALUE);
    private final RawValue<Integer> arfcn = new DefaultedValue<>("ARFCN/EARFCN", null, Integer.MAX_VALUE);
    private final RawValue<Integer> bsic = new DefaultedValue<>("BSIC", null, Integer.MAX_VALUE);
    private final RawValue<Integer> psc = new DefaultedValue<>("PSC", null, Integer.MAX_VALUE);
    /**
     * The only field with a unit, given as kHz.
     */
    private final RawValue<Integer> bandwidth = new DefaultedValue<>("Bandwidth", "kHz", Integer.MAX_VALUE);

    // ===== CDMA ONLY
    private final RawValue<Boolean> isCdma = new RawValue<>("Is CDMA", null);
    private final RawValue<Integer> baseStationId = new DefaultedValue<>("Base Station Id", null, -1);
    private final RawValue<Integer> networkId = new DefaultedValue<>("Network Id", null, -1);
    private final RawValue<Integer> systemId = new DefaultedValue<>("System Id", null, -1);
    /**
     * Starts as an empty array, so toString prints "[]" under the Cells header until setCells is
     * called.
     */
    private JSONArray cells = new JSONArray();

    private CellState() {
    }

    public static CellState create() {
        return new CellState();
    }

    public RawValue<Integer> getArfcn() {
        return arfcn;
    }

    public RawValue<Integer> getBandwidth() {
        return bandwidth;
    }

    public RawValue<Integer> getBaseStationId() {
        return baseStationId;
    }

    public RawValue<Integer> getBsic() {
        return bsic;
    }

    public JSONArray getCells() {
        return cells;
    }

    public RawValue<Long> getCid() {
        return cid;
    }

    public RawValue<Boolean> getIsCdma() {
        return isCdma;
    }

    public RawValue<Boolean> getIsGsm() {
        return isGsm;
    }

    public RawValue<Integer> getLac() {
        return lac;
    }

    public RawValue<Integer> getNetworkId() {
        return networkId;
    }

    public RawValue<Integer> getPci() {
        return pci;
    }

    public RawValue<Integer> getPsc() {
        return psc;
    }

    public RawValue<Integer> getSystemId() {
        return systemId;
    }

    public void setCells(JSONArray cells) {
        this.cells = cells;
    }

    @Override
    public String toString() {
        // Holders are appended with no separators, so each holder's own toString decides the
        // layout. Newlines separate the common block, the CDMA block and the cells.
        StringBuilder sb = new StringBuilder();

        sb.append(isGsm);
        sb.append(cid);
        sb.append(lac);
        sb.append(pci);
        sb.append(psc);
        sb.append(arfcn);
        sb.append(bsic);
        sb.append(bandwidth);
        sb.append("\n");
        sb.append(isCdma);
        sb.append(baseStationId);
        sb.append(networkId);
        sb.append(systemId);
        sb.append("\n");
        sb.append("Cells\n");
        try {
            // Pretty-prints with a four-space indent. A JSONException is swallowed, which leaves
            // the output ending at the Cells header.
            sb.append(cells.toString(4));
        } catch (JSONException ignored) {
        }

        return sb.toString();
    }
}
