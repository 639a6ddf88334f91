/*
 * Plain string reading with no unit; any non-null string, even an empty one, is shown as it is.
 */
package pl.rendator.rfcore.signal.value;

public class TextValue extends RawValue<String> {

    public TextValue(String label) {
        super(label);
    }

}
