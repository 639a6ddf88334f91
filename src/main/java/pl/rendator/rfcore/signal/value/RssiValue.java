/*
 * Integer dBm signal strength accepted from −140 to −44 inclusive; outside that range it prints
 * "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class RssiValue extends RawValue<Integer> {


    public RssiValue(String label) {
        super(label, "dBm");
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue < -140 || rawValue > -44;
    }
}
