/*
 * Wraps a secondary cell and its primary so the pair reads as one cell. Most numeric and text
 * getters return the secondary's value, falling back to the primary's when that value is
 * unavailable (MAX_VALUE or null). Role, type and creation time come from the secondary alone.
 * Matching, equality and hashing look only at the secondary. JSON output is the secondary's JSON
 * with the primary's nested under primary and an enDc flag.
 */
package pl.rendator.rfcore.signal.cells.strategy;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Strategy for an EN-DC (dual connectivity) cell. Combines the current cell with its primary;
 * values missing in the current cell are taken from the primary.
 */
public class DualCellStrategy extends BaseCellStrategy implements CellStrategy {
    private static final String TAG = "c";
    /**
     * Getters, isRegistered and toJson read this field without a null check.
     */
    public final CellStrategy primary;
    public final CellStrategy current;


    public DualCellStrategy(CellStrategy current, CellStrategy primary) {
        this.primary = primary;
        this.current = current;
    }

    @Override
    public int getCid() {
        // Example: a current cid of MAX_VALUE with a primary cid of 42 gives 42, while a current
        // cid of 7 gives 7 whatever the primary holds.
        return this.valueOrInt(current.getCid(), primary.getCid());
    }

    @Override
    public int getArfcn() {
        return this.valueOrInt(current.getArfcn(), primary.getArfcn());
    }

    @Override
    public int getLac() {
        return this.valueOrInt(current.getLac(), primary.getLac());
    }

    @Override
    public int getIdentity(int power) {
        return this.valueOrInt(current.getIdentity(power), primary.getIdentity(power));
    }

    @Override
    public CellRole getRole() {
        // The secondary's role is returned with no fallback, so a pair still reports SECONDARY if
        // its current cell did.
        return current.getRole();
    }

    @Override
    public int getPci() {
        return this.valueOrInt(current.getPci(), primary.getPci());
    }

    @Override
    public int getTac() {
        return this.valueOrInt(current.getTac(), primary.getTac());
    }

    @Override
    public int getMnc() {
        return this.valueOrInt(current.getMnc(), primary.getMnc());
    }

    @Override
    public int getPsc() {
        return this.valueOrInt(current.getPsc(), primary.getPsc());
    }

    @Override
    public long getNci() {
        return this.valueOrLong(current.getNci(), primary.getNci());
    }


    @Override
    public String getMccMnc() {
        return this.valueOrString(current.getMccMnc(), primary.getMccMnc());
    }

    @Override
    public String getOperatorName() {
        return this.valueOrString(current.getOperatorName(), primary.getOperatorName());
    }

    @Override
    public RadioType getType() {
        return current.getType();
    }

    @Override
    public boolean isDual() {
        // FilteredCellsProvider checks this flag to skip cells that are already combined.
        return primary != null;
    }

    @Override
    public long getCreatedAt() {
        return current.getCreatedAt();
    }


    /**
     * Each component falls back on its own, so the result can mix parts of both cells. For
     * example, current identities MAX_VALUE, 20, 30 with primary 10, 99, 99 give 10-20-30.
     */
    public String getLinkField() {
        for (int i=1; i<=3; i++) {
            if (getIdentity(i) == Integer.MAX_VALUE) {
                return null;
            }
        }

        return String.format(
                "%d-%d-%d",
                getIdentity(1),
                getIdentity(2),
                getIdentity(3)
        );
    }

    @Override
    public CellStrategy getPrimary() {
        return primary;
    }

    @Override
    public boolean matches(CellStrategy candidate) {

        if (this == candidate) { return true; }

        if (candidate == null) { return false; }

        if (candidate instanceof DualCellStrategy) {
            // Two pairs match when their secondaries match, whatever their primaries; a single
            // cell is compared against the secondary.
            return this.current.matches(((DualCellStrategy)candidate).current);
        }

        return this.current.matches(candidate);
    }

    public boolean equals(Object other) {

        if (this == other) { return true; }

        if (other == null) { return false; }

        if (other instanceof DualCellStrategy) {
            return this.current.equals(((DualCellStrategy)other).current);
        }

        return this.current.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the secondary's hash, matching how equals compares only secondaries.
        return this.current.hashCode();
    }

    @Override
    public boolean isRegistered() {
        // The pair counts as registered if either cell is registered.
        return this.current.isRegistered() || this.primary.isRegistered();
    }

    @Override
    public JSONObject toJson() {
        JSONObject cell = this.current.toJson();

        // The secondary's own link field wins. Only when that key is absent is the combined value
        // added, which may borrow components from the primary.
        if (!cell.has("linkField")) {
            String linkField = this.getLinkField();

            try {
                cell.put("linkField", linkField);
            } catch (JSONException e) {
                AppLog.verboseWithThrowable(TAG, "Error adding linkField ", e);
            }

        }

        try {
            cell.put("primary", this.primary.toJson());
            cell.put("enDc", true);
        } catch (JSONException e) {
            AppLog.verboseWithThrowable(TAG, "Error adding primary cell json ", e);
        }

        return cell;
    }

    @Override
    public CellStrategy accept(CellFactory mapper, Object info) {
        // Hands this pair, not its parts, back to the mapper's updatePair.
        return mapper.updatePair(this, info);
    }

    public String toString() {
        return String.format("DualConnectivityCellStrategy{current=%s, primary=%s}", current, primary);
    }

}
