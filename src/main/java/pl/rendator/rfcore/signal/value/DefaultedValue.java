/*
 * Raw value with a sentinel default that is stored at construction and counts as missing. In that
 * state format prints "N/A" while getValue returns the default, until a different non-null value
 * is set.
 */
package pl.rendator.rfcore.signal.value;

public class DefaultedValue<TRaw> extends RawValue<TRaw> {

    private final TRaw defaultValue;

    public DefaultedValue(String label, String unit, TRaw defaultValue) {
        super(label, unit);
        this.defaultValue = defaultValue;
        setRawValue(defaultValue);
    }

    @Override
    protected TRaw convert(TRaw rawValue) {
        return isMissing() ? defaultValue : rawValue;
    }

    @Override
    protected boolean isInvalid(TRaw rawValue) {
        return rawValue == null || rawValue.equals(defaultValue);
    }
}
