/*
 * Keeps a Long raw value with no unit and formats it through DateFormats.dateTimeFormat, or prints
 * "N/A" when it is null.
 */
package pl.rendator.rfcore.signal.value;

import app.DateFormats;

public class ByteCountValue extends RawValue<Long> {

    public ByteCountValue(String label) {
        super(label, null);
    }

    @Override
    public String format() {
        if(isMissing())
            return "N/A";
        else
            return DateFormats.dateTimeFormat.format(getRawValue());
    }
}
