package pl.rendator.rfcore.signal.cells.strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies fallback helpers and loose matching in which MAX_VALUE stands for an unknown value.
 */
public abstract class BaseCellStrategy implements CellStrategy {

    /**
     * Returns the first value, or the second one if the first is not available
     * (equal to Integer.MAX_VALUE).
     *
     * @param registeredValue preferred int value
     * @param candidateValue fallback int value
     * @return chosen value
     */
    protected int valueOrInt(int registeredValue, int candidateValue) {
        if (registeredValue == Integer.MAX_VALUE) {
            return candidateValue;
        }
        return registeredValue;
    }


    /**
     * Returns the first value, or the second one if the first is not available
     * (equal to Long.MAX_VALUE).
     *
     * @param registeredValue preferred long value
     * @param candidateValue fallback long value
     * @return chosen value
     */
    protected long valueOrLong(long registeredValue, long candidateValue) {
        if (registeredValue == Long.MAX_VALUE) {
            return candidateValue;
        }

        return registeredValue;
    }

    /**
     * Returns the first value, or the second one if the first is null.
     *
     * @param registeredValue preferred String value
     * @param candidateValue fallback String value
     * @return chosen value
     */
    protected String valueOrString(String registeredValue, String candidateValue) {
        if (registeredValue == null) {
            return candidateValue;
        }

        return registeredValue;
    }

    // an unavailable value (MAX_VALUE) matches anything
    private boolean matchesInt(int first, int second) {
        return first == Integer.MAX_VALUE
                || second == Integer.MAX_VALUE
                || first == second;
    }

    private boolean matchesLong(long first, long second) {
        return first == Long.MAX_VALUE
                || second == Long.MAX_VALUE
                || first == second;
    }

    /**
     * Converts an int array to a list, or returns the default list if the array is null or empty.
     *
     * @param first int array
     * @param second default list
     * @return list of the array values or the default list
     */
    protected List<Integer> listOrDefault(int[] first, List<Integer> second) {
        // An empty array counts as missing, so the default list is returned.
        if (first == null || first.length <= 0) {
            return second;
        }

        return toIntegerList(first);
    }

    private List<Integer> toIntegerList(int[] arrValue) {

        // Each call returns a new mutable list.
        List<Integer> value = new ArrayList<>();

        for (int n : arrValue) {
            value.add(n);
        }

        return value;
    }

    @Override
    public boolean matches(CellStrategy candidate) {

        // Matching is tolerant: two cells match unless some field known on both sides differs, so
        // two cells with every field unknown match if their type and registration state agree.
        if (this == candidate) { return true; }

        if (candidate == null) { return false; }

        if (this.getType() != candidate.getType()) {
            return false;
        }

        if (this.isRegistered() != candidate.isRegistered()) {
            return false;
        }

        if (!this.matchesInt(this.getMnc(), candidate.getMnc())) {
            return false;
        }

        if (!this.matchesInt(this.getCid(), candidate.getCid())) {
            return false;
        }

        if (!this.matchesLong(this.getNci(), candidate.getNci())) {
            return false;
        }

        if (!this.matchesInt(this.getTac(), candidate.getTac())) {
            return false;
        }

        if (!this.matchesInt(this.getLac(), candidate.getLac())) {
            return false;
        }

        if (!this.matchesInt(this.getPci(), candidate.getPci())) {
            return false;
        }

        return true;
    }
}
