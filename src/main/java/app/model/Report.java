package app.model;

import com.parse.ParseClassName;

import app.query.History;
import app.query.impl.SignalBuffer;
import pl.rendator.rendator.R;

@ParseClassName("Report")
public class Report extends LocatedModel {

    /**
     * Possible types of problems reported to the map.
     */
    public enum Category {
        /**
         * The codes are stored values and are not in declaration order, so fromCode must match on
         * code, never on ordinal.
         */
        DROPPED_CALL(3, R.string.report_category_dropped_call),
        BLOCKED_OUTGOING_CALL(4, R.string.report_category_blocked_outgoing_call),
        SLOW_DATA_TRANSFER(0, R.string.report_category_slow_data_transfer),
        POOR_VOICE_QUALITY(2, R.string.report_category_poor_voice_quality),
        WEAK_SIGNAL(7, R.string.report_category_weak_signal),
        NO_SERVICE(5, R.string.report_category_no_service),
        OTHER(6, R.string.report_category_other);

        /**
         * Unknown codes map to OTHER instead of failing, for example code 1.
         */
        public static Category fromCode(int code) {
            for (Category current : Category.values()) {
                if (current.code == code) {
                    return current;
                }
            }

            return OTHER;
        }

        private final int code;
        private final int labelRes;

        private Category(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }
    }
    /**
     * Possible places of problems reported to the map.
     */
    public enum Place {
        /**
         * Codes 2 and 3 are unused; fromCode maps them, like any other unknown code, to OTHER.
         */
        OUTDOOR(0, R.string.report_place_outdoors),
        INDOOR(1, R.string.report_place_indoors),
        CAR(4, R.string.report_place_car),
        OTHER(5, R.string.report_place_other);

        public static Place fromCode(int code) {
            for (Place current : Place.values()) {
                if (current.code == code) {
                    return current;
                }
            }

            return OTHER;
        }

        private final int code;
        private final int labelRes;

        private Place(int code, int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

    }

    /**
     * Creates a query for reports.
     *
     * @return constructed query reference.
     */
    public static History<Report> getQuery() {
        return new SignalBuffer<>(Report.class, "Report");
    }

    // This report's type in the map
    private final CachedField.IntegerField category = new CachedField.IntegerField(this, "category");

    // Kind of place the report was submitted from
    private final CachedField.IntegerField place = new CachedField.IntegerField(this, "place");

    // Address of the report
    private final CachedField.StringField address = new CachedField.StringField(this, "address");

    // Arbitrary user information
    private final CachedField.StringField info = new CachedField.StringField(this, "info");

    // Phone number of line 1
    private final CachedField.StringField line1Number = new CachedField.StringField(this, "line1Number");

    /**
     * The field defaults to 0, so a report whose category was never set reads as
     * SLOW_DATA_TRANSFER.
     */
    public Category getCategory() {
        int value = category.getValue();

        return Category.fromCode(value);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    /**
     * A place that was never set reads as code 0, which is OUTDOOR.
     */
    public Place getPlace() {
        int value = place.getValue();

        return Place.fromCode(value);
    }
}
