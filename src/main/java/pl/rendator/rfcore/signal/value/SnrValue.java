/*
 * Integer dB value counted as present only at −2 or below; null or any value from −1 upward prints
 * "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class SnrValue extends RawValue<Integer> {

    public SnrValue(String label) {
        super(label, "dB");
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue >= -1;
    }
}
