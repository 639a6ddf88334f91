/*
 * Base for one labelled reading: it holds a raw TRaw value and derives a display value of type T
 * on demand. getValue calls convert on every read and nothing is cached. isMissing delegates to
 * isInvalid, which subclasses narrow with range checks, and both format and toString print "N/A"
 * when the value is missing.
 */
package pl.rendator.rfcore.signal.value;

public abstract class SignalValue<TRaw, T> {

    private final String label;
    private final String unit;

    private TRaw rawValue;

    public SignalValue(String label) {
        this(label, null);
    }

    public SignalValue(String label, String unit) {
        this.label = label;
        this.unit = unit;
        rawValue = null;
    }

    protected abstract T convert(TRaw rawValue);

    /**
     * Shows the raw value even when it fails isInvalid, so toString can print "X: 5 (N/A)"
     * followed by a newline.
     */
    private String rawText() {
        return rawValue == null ? "N/A" : rawValue.toString();
    }

    public TRaw getRawValue() {
        return rawValue;
    }

    public String format() {
        if (isMissing()) {
            return "N/A";
        }
        String text = getValue().toString();
        if (unit == null) {
            return text;
        } else {
            // A value of −95 with unit "dBm" gives "-95 dBm".
            return String.format("%s %s", text, unit);
        }
    }

    public String getUnit() {
        return unit;
    }

    public T getValue() {
        return convert(rawValue);
    }

    public boolean isMissing() {
        return isInvalid(rawValue);
    }

    protected boolean isInvalid(TRaw rawValue) {
        return rawValue == null;
    }

    /**
     * Final, so constructors such as DefaultedValue's can call it without running subclass code.
     */
    public final void setRawValue(TRaw rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return label + ": " + rawText() + " (" + format() + ")\n";
    }


}
