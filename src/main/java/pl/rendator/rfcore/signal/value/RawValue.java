/*
 * Base for readings whose displayed value is the raw value itself. Convert passes the value
 * through unchanged, so subclasses need to add only range checks.
 */
package pl.rendator.rfcore.signal.value;

public class RawValue<TRaw> extends SignalValue<TRaw, TRaw> {


    public RawValue(String label) {
        super(label, null);
    }

    public RawValue(String label, String unit)
    {
        super(label, unit);
    }


    @Override
    protected TRaw convert(TRaw rawValue) {
        return rawValue;
    }
}
