/*
 * Holds a raw ASU reading from 0 to 31 and converts it to dBm as 2 × raw − 113, so raw 20 gives
 * −73 dBm and raw 0 gives −113 dBm. Null or out-of-range readings print "N/A".
 */
package pl.rendator.rfcore.signal.value;

public class AsuValue extends SignalValue<Integer, Integer> {

    public static String formatDbm(Integer value) {
        return value + " " + "dBm";
    }

    public AsuValue(String label) {
        super(label, "dBm");
    }

    @Override
    public String format() {
        if (isMissing()) {
            return "N/A";
        }
        StringBuilder sb = new StringBuilder();
        // Raw 31 is the top of the valid range, so the text shows a lower bound instead of the
        // exact figure of −51.
        if (getRawValue() == 31) {
            sb.append("> -51");
        } else {
            sb.append(getValue());
        }
        return sb
                .append(" ")
                .append(getUnit())
                .toString();
    }


    @Override
    protected Integer convert(Integer rawValue) {
        if (isMissing()) {
            return null;
        }
        return 2 * rawValue - 113;
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue < 0 || rawValue > 31;
    }
}
