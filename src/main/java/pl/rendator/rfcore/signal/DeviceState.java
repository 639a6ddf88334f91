/*
 * Holds two boolean raw values describing device state, one for power and one for interactive.
 * Both start with a null raw value; createEmpty leaves them unset and of() fills both.
 */
package pl.rendator.rfcore.signal;

import pl.rendator.rfcore.signal.value.RawValue;

public class DeviceState {
    private final RawValue<Boolean> power;
    private final RawValue<Boolean> interactive;

    private DeviceState() {
        this.power = new RawValue<>("Power", null);
        this.interactive = new RawValue<>("Interactive", null);
    }

    public static DeviceState createEmpty() {
        return new DeviceState();
    }

    /**
     * Arguments come as interactive then power, the reverse of the field order, so swapping them
     * swaps the flags.
     */
    public static DeviceState of(boolean interactive, boolean power) {
        DeviceState s = new DeviceState();
        s.power.setRawValue(power);
        s.interactive.setRawValue(interactive);
        return s;
    }

    public RawValue<Boolean> getInteractive() {
        return interactive;
    }

    public RawValue<Boolean> getPower() {
        return power;
    }

    @Override
    public String toString() {
        // Concatenates the string forms of power and then interactive, with no separator between
        // them.
        return "" + power + interactive;
    }
}
