/*
 * Converts a raw RSRQ index from −34 to 0 into dB as −(raw + 39) / 2. Raw −20 gives −9.5 dB and
 * raw 0 gives −19.5 dB.
 */
package pl.rendator.rfcore.signal.value;

public class RsrqValue extends SignalValue<Integer, Double> {

    public RsrqValue(String label) {
        super(label, "dB");
    }

    @Override
    public String format() {
        if (isMissing()) {
            return "N/A";
        }
        StringBuilder sb = new StringBuilder();
        // Raw −34 converts to −2.5 dB, the highest reachable value, so it prints as the bound ">=
        // -3".
        if (getRawValue() == -34) {
            sb.append(">= -3");
        } else {
            sb.append(getValue());
        }
        return sb
                .append(" ")
                .append(getUnit())
                .toString();
    }

    @Override
    protected Double convert(Integer rawValue) {
        if (isMissing()) {
            return null;
        }
        return -(rawValue + 39) / 2.0;
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue < -34 || rawValue > 0;
    }
}
