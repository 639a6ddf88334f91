/*
 * Base for single, unpaired cells. It fixes the registered flag, a creation timestamp and the
 * EN-DC role at construction, and leaves the three identity components and the other fields to
 * subclasses. Those components drive getIdentity, the link field, equality, hashing and the JSON
 * written by putFields.
 */
package pl.rendator.rfcore.signal.cells.strategy;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;

public abstract class RegisteredCellStrategy extends BaseCellStrategy {


    private final boolean registered;

    private final long createdAt;

    private static final String TAG = "b";

    private CellRole role;

    /**
     * Copies only registered and role. createdAt is taken fresh, so the copy carries the time of
     * copying.
     */
    public RegisteredCellStrategy(RegisteredCellStrategy other) {
        this(other.registered, other.role);
    }

    public RegisteredCellStrategy(boolean registered, CellRole role) {
        this.registered = registered;
        this.createdAt = new Date().getTime();

        // A null or UNKNOWN role is inferred: registered gives PRIMARY, otherwise NONE. An
        // explicit role such as SECONDARY is kept.
        if (role == null || role == CellRole.UNKNOWN) {
            this.role = this.registered ? CellRole.PRIMARY : CellRole.NONE;
        } else {
            this.role = role;
        }
    }


    /**
     * Null when any of the three components is Integer.MAX_VALUE; otherwise identities 1, 2, 3
     * give 1-2-3.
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
    public boolean isDual() {
        return false;
    }

    @Override
    public long getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public CellRole getRole() {
        return this.role;
    }

    protected void putFields(JSONObject cell) throws JSONException {
        // The flag is written only when true, so an unregistered cell has no registered key at
        // all.
        if (this.registered) {
            cell.put("registered", true);
        }

        cell.put("type", getType().toString());
        // With org.json, putting null removes the key, so a cell without a full identity has no
        // linkField key; DualCellStrategy.toJson checks for that absence.
        cell.put("linkField", getLinkField());
        cell.put("time", getCreatedAt());
    }

    protected abstract int getFirstIdentity();

    protected abstract int getSecondIdentity();

    protected abstract int getThirdIdentity();

    @Override
    public final int getIdentity(int power) {
        switch (power) {
            case 1:
                return getFirstIdentity();
            case 2:
                return getSecondIdentity();
            case 3:
                return getThirdIdentity();
        }

        return Integer.MAX_VALUE;
    }
    @Override
    public boolean equals(Object other) {

        if (this == other) { return true; }

        // Cells of different concrete classes are never equal, even when their identifiers match.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        RegisteredCellStrategy otherCell = (RegisteredCellStrategy)other;

        String linkField = this.getLinkField();

        // The link field is compared only when this cell has one. After that, the six fields below
        // must match exactly, with MAX_VALUE compared as an ordinary value, unlike in matches.
        if (linkField != null && (!linkField.equals(otherCell.getLinkField()))) {
            return false;
        }

        if (getTac() != otherCell.getTac()) {
            return false;
        }

        if (getNci() != otherCell.getNci()) {
            return false;
        }

        if (getPci() != otherCell.getPci()) {
            return false;
        }

        if (getMnc() != otherCell.getMnc()) {
            return false;
        }

        if (getCid() != otherCell.getCid()) {
            return false;
        }

        if (getLac() != otherCell.getLac()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public JSONObject toJson() {
        JSONObject cell = new JSONObject();
        try {
            this.putFields(cell);
        } catch (JSONException e) {
            AppLog.verbose(TAG, "Error adding info to cell " + e.getMessage());
            // If any field fails to serialize, null is returned rather than a partial object.
            return null;
        }

        return cell;
    }

    @Override
    public int hashCode() {
        // When the link field is present, its hash is used, so cells with the same three
        // components share a bucket; otherwise the six identifier fields are hashed together.
        String linkField = this.getLinkField();

        if (linkField != null) {
            return linkField.hashCode();
        }

        return Objects.hash(getTac(), getNci(), getPci(), getMnc(), getCid(), getLac());
    }

    @Override
    public CellStrategy getPrimary() {
        // Single cells have no primary.
        return null;
    }

    @Override
    public String toString() {
        return String.format("CellStrategy{cellType=%s, isRegistered=%s, createdAt=%s}", getType(), registered, createdAt);
    }

}
