/*
 * Common contract for one cell, either a single cell or a secondary paired with its primary, read
 * by the providers and written out as JSON.
 */
package pl.rendator.rfcore.signal.cells.strategy;

import org.json.JSONObject;

import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public interface CellStrategy {

    /**
     * toString gives the label, such as 4G, which putFields writes as the JSON type.
     */
    enum RadioType {
        UNKNOWN("unknown"),
        CDMA("cdma"),
        _2G("2G"),
        _3G("3G"),
        _4G("4G"),
        _5G("5G"),
        ;

        private final String label;

        private RadioType(String label) { this.label = label; }

        public String toString() {
            return label;
        }

    }

    /**
     * UNKNOWN carries Integer.MAX_VALUE, the marker used elsewhere for an unavailable value;
     * registered cells replace it with PRIMARY or NONE when constructed.
     */
    enum CellRole {
        UNKNOWN(Integer.MAX_VALUE),
        NONE(0),
        PRIMARY(1),
        SECONDARY(2);

        public final int priority;

        CellRole(int priorityLevel) {
            priority = priorityLevel;
        }
    }


    int getCid();

    int getArfcn();

    int getLac();

    /**
     * In the shown implementations, power 1 to 3 picks one of three identity components that make
     * up the link field; any other value gives Integer.MAX_VALUE.
     */
    int getIdentity(int power);

    /**
     * @return primary/secondary role of the cell in an EN-DC connection, NONE if the cell
     * takes no part in such a connection
     */
    CellRole getRole();

    int getPci();

    int getTac();

    int getMnc();

    int getPsc();

    long getNci();

    String getMccMnc();

    String getOperatorName();

    boolean isDual();

    RadioType getType();

    CellStrategy getPrimary();

    boolean isRegistered();

    long getCreatedAt();

    CellStrategy accept(CellFactory mapper, Object info);

    boolean matches(CellStrategy candidate);

    JSONObject toJson();
}
