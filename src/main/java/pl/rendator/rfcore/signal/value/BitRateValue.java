/*
 * Converts a non-negative Long raw count to a Double by dividing by 125000, so 1000000 becomes
 * 8.0. Null or negative values print "N/A" with the unit the caller supplies.
 */
package pl.rendator.rfcore.signal.value;

public class BitRateValue extends SignalValue<Long, Double> {

    public BitRateValue(String label, String unit) {
        super(label, unit);
    }

    @Override
    protected Double convert(Long rawValue) {
        if(isMissing()) {
            return null;
        }
        return rawValue / 125000.0;
    }

    @Override
    protected boolean isInvalid(Long rawValue) {
        return rawValue == null || rawValue < 0;
    }

}
