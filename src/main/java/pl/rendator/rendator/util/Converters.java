/*
 * Holds static converters that turn benchmark test results, signal readings, users and dates into
 * display strings, drawable or string resource ids and quality ratings. Many return a pair of
 * value text and unit or label text. Most of the context-taking ones return "?" for a null context
 * and an unknown string for a null test; latency and speed also return an error pair for a failed
 * test. operatorOrNetworkConverter picks operatorConverter or networkConverter by connection type,
 * and operatorConverter falls back to operatorNameConverter. The rating converters share
 * QualityConverter, which maps a null or failed test to VERY_BAD before the type-specific
 * thresholds run.
 */
package pl.rendator.rendator.util;

import android.content.Context;
import android.util.Pair;

import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import app.DateFormats;
import app.model.Rating;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.NetworkTest;
import app.benchmark.tests.SpeedTest;
import app.benchmark.tests.UploadTest;
import app.convert.ContextConverter;
import app.convert.Converter;
import app.convert.PairConverter;
import app.parse.ViewBinder;

import pl.rendator.rendator.R;
import pl.rendator.rfcore.signal.CellPolicy;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.connection.ConnectionType;
import pl.rendator.rfcore.signal.value.InternedText;

public class Converters {

    /**
     * Plain enum identity checks; a null type is neither mobile nor WiFi.
     */
    public static boolean isMobile(ConnectionType type) { return type == ConnectionType.MOBILE; }

    public static boolean isWifi(ConnectionType type) { return type == ConnectionType.WIFI; }

    /**
     * Pair of error text and unknown text, returned for tests that did not succeed.
     */
    private static Pair<String, String> errorPair(Context context) {
        return Pair.create(
                context.getString(R.string.converter_test_error),
                context.getString(R.string.converter_test_unknown));
    }

    /**
     * Used when no Context is available to load localized strings.
     */
    private static Pair<String, String> questionMarkPair() {
        return Pair.create("?", "?");
    }

    private static Pair<String, String> unknownPair(Context context) {
        return Pair.create(context.getString(R.string.converter_test_unknown),
                context.getString(R.string.converter_test_unknown));
    }

    /**
     * Maps a technology and dBm reading to a level from 1, for the lowest readings, up to 5, with
     * thresholds that differ by technology family. A null pair, a null value or a technology not
     * listed gives 0.
     */
    static public final PairConverter<NetworkType, Integer, Integer> signalLevelConverter
            = new PairConverter<NetworkType, Integer, Integer>() {

        @Override
        public Integer convert(Pair<NetworkType, Integer> pair) {
            return pair == null ? 0 : convert(pair.first, pair.second);
        }

        @Override
        public Integer convert(NetworkType t, Integer dbm) {
            if (dbm == null || t == null) return 0;
            final int value = dbm;

            switch (t) {
                case UMTS:
                case HSDPA:
                case HSUPA:
                case HSPA:
                case HSPAP:
                    // Each test is strict, so a boundary value falls into the higher level: a UMTS
                    // reading of -100 is not below -100 but is below -92, giving 2.
                    if (value < -100) return 1;
                    if (value < -92) return 2;
                    if (value < -86) return 3;
                    if (value < -77) return 4;
                    return 5;

                case LTE:
                case LTE_CA:
                    // Example for LTE: -100 is not below -112 or -106 but is below -97, giving 3.
                    if (value < -112) return 1;
                    if (value < -106) return 2;
                    if (value < -97) return 3;
                    if (value < -89) return 4;
                    return 5;

                case GPRS:
                case EDGE:
                    if (value < -99) return 1;
                    if (value < -89) return 2;
                    if (value < -79) return 3;
                    if (value < -65) return 4;
                    return 5;
            }
            return 0;
        }
    };

    /**
     * Switches on levels 1 to 5, each with its own circle drawable; null, 0 and any other value
     * give the unknown circle.
     */
    static public final Converter<Integer, Integer> signalLevelIcon = dbm -> {
        if (dbm == null) {
            return R.drawable.ic_circle_unknown;
        }

        final int value = dbm;
        switch (value) {
            case 1:
                return R.drawable.ic_circle1;

            case 2:
                return R.drawable.ic_circle2;

            case 3:
                return R.drawable.ic_circle3;

            case 4:
                return R.drawable.ic_circle4;

            case 5:
                return R.drawable.ic_circle5;

            default:
                return R.drawable.ic_circle_unknown;
        }
    };

    /**
     * VERY_BAD shares its branch with default, so any Rating constant without its own case also
     * shows the very-bad face.
     */
    static public final Converter<Rating, Integer> qualityIcon = grade -> {
        final Rating value = grade;
        switch (value) {
            case VERY_BAD:
            default:
                return R.drawable.ic_face_very_bad;

            case BAD:
                return R.drawable.ic_face_bad;

            case AVERAGE:
                return R.drawable.ic_face_average;

            case GOOD:
                return R.drawable.ic_face_good;

            case VERY_GOOD:
                return R.drawable.ic_face_very_good;
        }
    };

    /**
     * Subclasses supply only the format; a null date becomes an empty string instead of reaching
     * the formatter.
     */
    static public abstract class DateConverter implements Converter<Date, String> {

        protected abstract DateFormat getFormat();

        @Override
        public String convert(Date s) {
            if (s == null) {
                return "";
            }

            return getFormat().format(s);
        }
    }

    /**
     * Delegates to the app-wide DateFormats.dateTimeFormat, so changes to that shared format apply
     * here too.
     */
    static public final DateConverter shortDateFormat = new DateConverter() {
        @Override
        protected DateFormat getFormat() {
            return DateFormats.dateTimeFormat;
        }
    };

    static public final DateConverter mediumDateFormat = new DateConverter() {
        // Created once when the class initialises, using the default locale and the SHORT date
        // style at that moment.
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        @Override
        protected DateFormat getFormat() {
            return dateFormat;
        }
    };

    /**
     * Tries the user's "name" field, then the username, then the email, and returns the first that
     * is not null. A null user, or all three null, gives the unknown-user string; an empty string
     * still counts as a value.
     */
    static public final ContextConverter<ParseUser, String> userNameConverter = (context, user) -> {
        if (user == null) {
            return context.getString(R.string.converter_unknown_user_name);
        }

        String value = user.getString("name");
        if (value != null) {
            return value;
        }

        value = user.getUsername();
        if (value != null) {
            return value;
        }

        value = user.getEmail();
        if (value != null) {
            return value;
        }

        return context.getString(R.string.converter_unknown_user_name);
    };

	static public final ContextConverter<LatencyTest, Pair<String, String>> latencyConverter
            = (context, test) -> {
        if (context == null) {
            return questionMarkPair();
        } else if (test == null) {
            return unknownPair(context);
        } else if (!test.isSuccess()) {
            return errorPair(context);
        }

        // A non-positive average is treated as no measurement and shown as unknown.
        double latency = test.getRttAvg();
        if (latency <= 0) {
            return unknownPair(context);
        }

        // Scaled down by a million and rounded to a whole number: 35,400,000 becomes 35.4 and is
        // shown as "35" with the milliseconds unit.
        latency /= 1e6;
        return Pair.create(Long.toString(Math.round(latency)),
                context.getString(R.string.converter_latency_unit_milliseconds));
    };

	static public final ContextConverter<SpeedTest<?>, Pair<String, String>> speedConverter
            = (context, test) -> {
        if (context == null) {
            return questionMarkPair();
        } else if (test == null) {
            return unknownPair(context);
        } else if (!test.isSuccess()) {
            return errorPair(context);
        }

        // Above 12500 the value is divided by 125000 and gets the megabyte label; otherwise it is
        // divided by 125 and gets the kilobyte label. So 250000 gives "2.00" and 5000 gives
        // "40.00". String.format uses the default locale, so the decimal separator may be a comma.
        final double speed = test.getSpeed();
        if (speed > 12500) {
            return Pair.create(String.format("%.2f", (speed / 125000)),
                    context.getString(R.string.converter_speed_megabytes));
        } else {
            return Pair.create(String.format("%.2f", (speed / 125)),
                    context.getString(R.string.converter_speed_kilobytes));
        }
    };

    /**
     * At most two fraction digits and at least one integer digit: 0.5 gives "0.5" and 3.456 gives
     * "3.46".
     */
    static public final NumberFormat decimalFormat = new DecimalFormat("#0.##");

    static public final ContextConverter<Double, String> valueConverter
            = (context, fpValue) -> {
        if (context == null) {
            return "?";
        }

        // Zero and negative values count as missing, the same as null.
        if (fpValue == null || fpValue <= 0) {
            return context.getString(R.string.converter_test_unknown);
        } else {
            return decimalFormat.format(fpValue.doubleValue());
        }
    };

    static public final ContextConverter<String, String> operatorNameConverter
            = ((context, operatorName) -> {
        if (context == null) {
            return "?";
        }

        // The name is passed through InternedText.intern before the blank test; a blank result
        // gives the unknown-operator string.
        operatorName = InternedText.intern(operatorName);
        if (!ViewBinder.isBlank(operatorName)) {
            return operatorName;
        }

        return context.getString(R.string.performance_operator_unknown);
    });

    static public final ContextConverter<NetworkTest, String> operatorConverter
            = new ContextConverter<NetworkTest, String>() {
        @Override
        public String convert(Context context, NetworkTest sample) {
            if (context == null) {
                return "?";
            } else if (sample == null) {
                return context.getString(R.string.performance_operator_unknown);
            }

            // Only mobile connections use the operator name recorded at test start. For other
            // types, or when that name is blank, the result comes from operatorNameConverter
            // applied to getStartNetOperator.
            final ConnectionType type = sample.getStartConType();
            String operatorInfo = null;
            if (isMobile(type)) {
                operatorInfo = sample.getStartNetOperatorName();
            }

            if (!ViewBinder.isBlank(operatorInfo)) {
                return operatorInfo;
            }

            return operatorNameConverter.convert(context, sample.getStartNetOperator());
        }
    };

    static public final ContextConverter<NetworkTest, String> networkConverter = (context, sample) -> {
        if (context == null) {
            return "?";
        } else if (sample == null) {
            return context.getString(R.string.performance_network_unknown);
        }

        // The SSID is used only for WiFi connections; any other type, or a blank SSID, gives the
        // unknown-network string.
        final ConnectionType type = sample.getStartConType();
        String networkName = null;
        if (isWifi(type)) {
            networkName = sample.getStartSsid();
        }

        if (!ViewBinder.isBlank(networkName)) {
            return networkName;
        }

        return context.getString(R.string.performance_network_unknown);
    };

    /**
     * Returns a string resource id for the row label together with the value. Mobile tests get the
     * operator label and operatorConverter's text, and WiFi tests get the network label and
     * networkConverter's text. Null samples and other connection types get main_operator with the
     * unknown-operator text.
     */
    static public final ContextConverter<NetworkTest, Pair<Integer, String>> operatorOrNetworkConverter
            = (context, sample) -> {
        if (sample == null) {
            return Pair.create(R.string.main_operator,
                    context.getString(R.string.performance_operator_unknown));
        }

        final ConnectionType type = sample.getStartConType();
        if (isMobile(type)) {
            return Pair.create(R.string.performance_operator,
                    operatorConverter.convert(context, sample));
        } else if (isWifi(type)) {
            return Pair.create(R.string.performance_network,
                    networkConverter.convert(context, sample));
        } else {
            return Pair.create(R.string.main_operator,
                    context.getString(R.string.performance_operator_unknown));
        }
    };

    static public final ContextConverter<NetworkTest, String> networkTypeConverter
            = (context, sample) -> {
        if (context == null) {
            return "?";
        } else if (sample == null) {
            return context.getString(R.string.performance_network_type_unknown);
        }

        // WiFi gets a fixed label; every other connection type shows the displayName of the
        // network type recorded at test start.
        if (isWifi(sample.getStartConType())) {
            return context.getString(R.string.performance_network_type_wifi);
        } else {
            return sample.getStartNetType().displayName;
        }
    };

    /**
     * Builds a CellPolicy from four readings taken at test start, in the order GSM signal
     * strength, LTE signal strength, LTE RSRP and dBm; a null sample gives null.
     */
    static public final Converter<NetworkTest, CellPolicy> cellIdentityConverter
            = sample -> {
        if (sample == null) {
            return null;
        }

        return CellPolicy.fromValues(
                sample.getStartGsmSignalStrength(),
                sample.getStartLteSignalStrength(),
                sample.getStartLteRsrp(),
                sample.getStartDbm());
    };

    static public final ContextConverter<NetworkTest, Pair<String, String>> networkTypeLabelConverter
            = new ContextConverter<NetworkTest, Pair<String, String>>() {

        // Text form of the CellPolicy built by cellIdentityConverter; a null sample gives null.
        private String cellIdentityOf(NetworkTest sample) {
            if (sample == null) { return null; }
            CellPolicy policy = cellIdentityConverter.convert(sample);
            return policy.toString();
        }

        @Override
        public Pair<String, String> convert(Context context, NetworkTest sample) {
            // The second element is empty for a null sample and for WiFi. Mobile tests get the
            // network type name, or an empty string when it has none, paired with the cell policy
            // text.
            if (sample == null) {
                return Pair.create(
                        context.getString(R.string.performance_network_type_unknown),
                        "");
            }

            if (isWifi(sample.getStartConType())) {
                return Pair.create(
                        context.getString(R.string.performance_network_type_wifi),
                        "");
            }

            String localizedName = sample.getStartNetType().displayName;
            return Pair.create(
                    localizedName != null ? localizedName : "",
                    cellIdentityOf(sample));
        }
    };

    /**
     * Same thresholds and divisors as speedConverter, but value and unit are joined with a space
     * into one string: 250000 gives "2.00" followed by the megabyte label.
     */
    public static String formatSpeed(Context context, double speed) {
        if (speed > 12500) {
            return String.format("%.2f", speed / 125000) + ' '
                    + context.getString(R.string.converter_speed_megabytes);
        } else {
            return String.format("%.2f", speed / 125) + ' '
                    + context.getString(R.string.converter_speed_kilobytes);
        }
    }

    /**
     * Gives VERY_BAD for null or unsuccessful tests, so classify only ever sees a successful,
     * non-null test.
     */
    static abstract public class QualityConverter<T extends NetworkTest> implements Converter<T, Rating> {
        abstract protected Rating classify(T test);

        @Override
        public Rating convert(T test) {
            if (test == null) {
                return Rating.VERY_BAD;
            } else if (!test.isSuccess()) {
                return Rating.VERY_BAD;
            }

            return classify(test);
        }
    }

	static public final Converter<LatencyTest, Rating> latencyQualityConverter
            = new QualityConverter<LatencyTest>() {
        @Override
        protected Rating classify(LatencyTest test) {
            // Compares the raw average round-trip value, not the value scaled for display. Each
            // bound is strict, so 50,000,000 is GOOD and exactly 27,600,000 is also GOOD.
            final double speed = test.getRttAvg();
            if (speed < 27600000) {
                return Rating.VERY_GOOD;
            } else if (speed < 108000000) {
                return Rating.GOOD;
            } else if (speed < 123000000) {
                return Rating.AVERAGE;
            } else if (speed < 124000000) {
                return Rating.BAD;
            } else {
                return Rating.VERY_BAD;
            }
        }
    };

	static public final Converter<DownloadTest, Rating> downloadQualityConverter
            = new QualityConverter<DownloadTest>() {
        @Override
        protected Rating classify(DownloadTest test) {
            // Bounds are inclusive from the top down: 700000 is GOOD, exactly 615000 is GOOD, and
            // anything below 77500 is VERY_BAD.
            final double speed = test.getSpeed();
            if (speed >= 1845000) {
                return Rating.VERY_GOOD;
            } else if (speed >= 615000) {
                return Rating.GOOD;
            } else if (speed >= 180000) {
                return Rating.AVERAGE;
            } else if (speed >= 77500) {
                return Rating.BAD;
            } else {
                return Rating.VERY_BAD;
            }
        }
    };

	static public final Converter<UploadTest, Rating> uploadQualityConverter
            = new QualityConverter<UploadTest>() {
        @Override
        protected Rating classify(UploadTest test) {
            // Same inclusive scheme with upload bounds: 95000 is AVERAGE and 4000 is VERY_BAD.
            final double speed = test.getSpeed();
            if (speed >= 172500) {
                return Rating.VERY_GOOD;
            } else if (speed >= 102500) {
                return Rating.GOOD;
            } else if (speed >= 90000) {
                return Rating.AVERAGE;
            } else if (speed >= 4960) {
                return Rating.BAD;
            } else {
                return Rating.VERY_BAD;
            }
        }
    };
}
