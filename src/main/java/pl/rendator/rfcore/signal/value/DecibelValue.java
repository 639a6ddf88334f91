/*
 * Stores tenths of a dB and divides by 10, so raw −95 becomes −9.5 dB. Raw values above 0 or below
 * −160 are missing.
 */
package pl.rendator.rfcore.signal.value;

public class DecibelValue extends SignalValue<Integer, Double> {

    public DecibelValue(String label) {
        super(label, "dB");
    }

    @Override
    protected Double convert(Integer rawValue) {
        if(isMissing()) {
            return null;
        }
        return  rawValue / 10.0;
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue > 0 || rawValue < -160;
    }
}
