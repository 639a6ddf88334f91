/*
 * Handles a quality class from 0 to 7 in two ways. getValue gives one representative percentage
 * for each class, while format prints that class's band bound; each bound is twice the previous
 * one.
 */
package pl.rendator.rfcore.signal.value;

public class RxQualityValue extends SignalValue<Integer, Double> {

    public RxQualityValue(String label) {
        super(label, "%");
    }

    @Override
    public String format() {
        // This check must come before the switch, because switching on a null Integer throws
        // NullPointerException.
        if (isMissing()) {
            return "N/A";
        }
        String text;
        // Class 3, for example, prints "< 1.6 %". Class 7 has no upper bound, so the default
        // prints ">= 12.8 %".
        switch (getRawValue()) {
            case 0:
                text = "< 0.2";
                break;
            case 1:
                text = "< 0.4";
                break;
            case 2:
                text = "< 0.8";
                break;
            case 3:
                text = "< 1.6";
                break;
            case 4:
                text = "< 3.2";
                break;
            case 5:
                text = "< 6.4";
                break;
            case 6:
                text = "< 12.8";
                break;
            default:
                text = ">= 12.8";
                break;
        }
        return new StringBuilder()
                .append(text)
                .append(" ")
                .append(getUnit())
                .toString();
    }

    @Override
    protected Double convert(Integer rawValue) {
        if (isMissing()) {
            return null;
        }
        // Each class maps to one figure inside its band, for example class 3 to 1.13, which lies
        // below its bound of 1.6.
        switch (rawValue) {
            case 0:
                return 0.14;
            case 1:
                return 0.28;
            case 2:
                return 0.57;
            case 3:
                return 1.13;
            case 4:
                return 2.26;
            case 5:
                return 4.53;
            case 6:
                return 9.05;
        }
        // Once the range check has passed, only class 7 reaches this line, giving 18.1, which is
        // above the last bound of 12.8.
        return 18.1;
    }

    @Override
    protected boolean isInvalid(Integer rawValue) {
        return rawValue == null || rawValue < 0 || rawValue > 7;
    }
}
