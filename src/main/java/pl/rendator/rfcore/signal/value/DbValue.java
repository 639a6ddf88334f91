/*
 * Integer dB reading accepted from −100 to 300 inclusive; null or anything outside that range
 * prints "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class DbValue extends RawValue<Integer> {

    public DbValue(String label) {
        super(label, "dB");
    }


    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue < -100 || rawValue > 300;
    }
}
