/*
 * Integer dBm level accepted from −120 to 0 inclusive; for example −95 prints "-95 dBm", while 5
 * prints "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class DbmLevelValue extends RawValue<Integer> {

    public DbmLevelValue(String label) {
        super(label, "dBm");
    }


    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue > 0 || rawValue < -120;
    }
}
