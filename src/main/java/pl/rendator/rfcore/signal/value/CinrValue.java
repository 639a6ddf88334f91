/*
 * Integer dB reading that counts as present only from 0 to 8 inclusive; anything else prints
 * "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class CinrValue extends RawValue<Integer> {

    public CinrValue(String label) {
        super(label, "dB");
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue > 8 || rawValue < 0;
    }
}
