/*
 * Shows an Integer code through a lookup table of labels rather than as a number. A code is valid
 * only if the table exists and holds a label for it, so format prints either that label or "N/A".
 */
package pl.rendator.rfcore.signal.value;

import android.util.SparseArray;

public class LabelledValue extends RawValue<Integer> {

    /**
     * May be null; with no table, every value counts as missing.
     */
    private final SparseArray<String> labels;

    public LabelledValue(String label, SparseArray<String> labels) {
        super(label, null);
        this.labels = labels;
    }

    /**
     * Falls back to the decimal text of the code when there is no table or no entry, so 7 becomes
     * "7".
     */
    private String labelOf(int value) {
        if (labels == null) {
            return Integer.toString(value);
        } else {
            String label = labels.get(value);
            if (label == null) {
                return Integer.toString(value);
            } else {
                return label;
            }
        }
    }

    @Override
    public String format() {
        if (isMissing()) {
            return "N/A";
        } else {
            return labelOf(getRawValue());
        }
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || labels == null || labels.get(rawValue) == null;
    }
}
