/*
 * Maps the fields of a Measurement to named, typed database columns and moves values in both
 * directions between the two. Each constant is an anonymous subclass whose read pulls one raw
 * value out of a measurement and whose write puts a stored value back. Building a constant through
 * register appends it to a shared list and a name map while the class initializes. store chains
 * read into the inherited writeValue, and restore chains the inherited readValue into write; both
 * catch and log any exception, so a failing column never throws to the caller. DEFAULT and ALL
 * expose fixed column sets, and fromJsonArray turns a list of column names into columns through
 * the name map.
 */
package app.db.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ConfigManager;
import app.log.AppLog;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.ServiceStatus;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;

/**
 * TRaw is the Java type carried between the measurement and the column: read returns it and write
 * receives it, and either side may see null.
 */
public abstract class MeasurementColumn<TRaw> extends ColumnDef<TRaw> {
    /**
     * Log tag for the verbose messages written when store or restore catch an exception.
     */
    private static final String TAG = "h";
    /**
     * Every registered column in declaration order. This field and BY_NAME must stay declared
     * above the column constants: static initializers run top to bottom, so if they came later,
     * register would find them null and class initialization would fail with a
     * NullPointerException.
     */
    private static final List<MeasurementColumn<?>> COLUMNS = new ArrayList<>();
    /**
     * Maps a column name to its column and is read by fromJsonArray. If two columns ever shared a
     * name, the later one would win here while COLUMNS kept both.
     */
    private static final Map<String, MeasurementColumn<?>> BY_NAME = new HashMap<>();

    /**
     * Both constructors are private, so the only subclasses are the anonymous ones declared in
     * this class and the set of columns is fixed here. This form passes a raw ColumnType and no
     * schema text.
     */
    private MeasurementColumn(String name, ColumnType columnType) {
        super(name, columnType);
    }

    /**
     * Variant that forwards an extra schema string to ColumnDef, such as the key clause used by ID
     * and the not-null clause used by DATE.
     */
    private MeasurementColumn(String name, ColumnType<TRaw> columnType, String schema) {
        super(name, columnType, schema);
    }

    /**
     * Runs once per constant inside its field initializer, so the order of the declarations below
     * is the order of COLUMNS and therefore of DEFAULT. It returns its argument so that
     * registration fits in the initializer expression.
     */
    private static <T> MeasurementColumn<T> register(MeasurementColumn<T> column) {
        COLUMNS.add(column);
        BY_NAME.put(column.getName(), column);
        return column;
    }

    /**
     * Row id column. read returns null for every measurement and write ignores its value, so store
     * hands null to writeValue and restore leaves the measurement unchanged.
     */
    public static final MeasurementColumn<Long> ID = register(new MeasurementColumn<Long>("_id", ColumnType.LONG, "primary key autoincrement") {
        @Override protected Long read(Measurement m) { return null; }
        @Override protected void write(Measurement m, Long value) { }
    });
    /**
     * write turns a null stored value into 0 before calling setTimestamp, so a missing date
     * restores as timestamp 0 instead of passing null on.
     */
    public static final MeasurementColumn<Long> DATE = register(new MeasurementColumn<Long>("date", ColumnType.LONG, "not null") {
        @Override protected Long read(Measurement m) { return m.getTimestamp(); }
        @Override protected void write(Measurement m, Long value) { m.setTimestamp(value == null ? 0 : value); }
    });
    /**
     * From here on, most columns copy one raw value each way unchanged, null included, unlike
     * DATE. The stored type matches the getter's raw type, for example Long for the fix date and
     * Double for the coordinates.
     */
    public static final MeasurementColumn<Long> POS_DATE = register(new MeasurementColumn<Long>("posDate", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getLocation().getFixDate().getRawValue(); }
        @Override protected void write(Measurement m, Long value) { m.getLocation().getFixDate().setRawValue(value); }
    });
    public static final MeasurementColumn<Double> POS_LATITUDE = register(new MeasurementColumn<Double>("posLatitude", ColumnType.REAL) {
        @Override protected Double read(Measurement m) { return m.getLocation().getLatitude().getRawValue(); }
        @Override protected void write(Measurement m, Double value) { m.getLocation().getLatitude().setRawValue(value); }
    });
    public static final MeasurementColumn<Double> POS_LONGITUDE = register(new MeasurementColumn<Double>("posLongitude", ColumnType.REAL) {
        @Override protected Double read(Measurement m) { return m.getLocation().getLongitude().getRawValue(); }
        @Override protected void write(Measurement m, Double value) { m.getLocation().getLongitude().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> POS_ACCURACY = register(new MeasurementColumn<Integer>("posAccuracy", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getLocation().getAccuracy().getRawValue(); }
        @Override protected void write(Measurement m, Integer value) { m.getLocation().getAccuracy().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> POS_IS_MOCK = register(new MeasurementColumn<Boolean>("posIsMock", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getLocation().getLocationFromMock().getRawValue(); }
        @Override protected void write(Measurement m, Boolean value) { m.getLocation().getLocationFromMock().setRawValue(value); }
    });

    public static final MeasurementColumn<Boolean> POS_MOCK_ENABLED = register(new MeasurementColumn<Boolean>("posMockEnabled", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getLocation().getMockEnabled().getRawValue(); }
        @Override protected void write(Measurement m, Boolean value) { m.getLocation().getMockEnabled().setRawValue(value); }
    });

    public static final MeasurementColumn<String> NET_COUNTRY = register(new MeasurementColumn<String>("netCountry", ColumnType.TEXT) {
        @Override protected String read(Measurement m) { return m.getNetwork().getNetworkCountryIso().getRawValue(); }
        @Override protected void write(Measurement m, String value) { m.getNetwork().getNetworkCountryIso().setRawValue(value); }
    });
    public static final MeasurementColumn<String> NET_OPERATOR = register(new MeasurementColumn<String>("netOperator", ColumnType.TEXT) {
        @Override protected String read(Measurement m) { return m.getNetwork().getNetworkOperator().getRawValue(); }
        @Override protected void write(Measurement m, String value) { m.getNetwork().getNetworkOperator().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> NET_TYPE = register(new MeasurementColumn<Integer>("netType", ColumnType.INTEGER) {
        // Stored as the enum's numeric id and turned back with NetworkType.fromCode. The same
        // id/code round trip is used for the connection state, connection type and service state
        // columns.
        @Override protected Integer read(Measurement m) { return m.getNetwork().getNetworkType().getValue().typeCode; }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getNetworkType().setRawValue(NetworkType.fromCode(value)); }
    });
    public static final MeasurementColumn<Boolean> NET_IS_ROAMING = register(new MeasurementColumn<Boolean>("netIsRoaming", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getNetwork().getIsRoaming().getRawValue(); }
        @Override protected void write(Measurement m, Boolean value) { m.getNetwork().getIsRoaming().setRawValue(value); }
    });
    /**
     * These three network columns store the integers held by the network object as they are, with
     * no enum mapping, unlike NET_TYPE.
     */
    public static final MeasurementColumn<Integer> NET_CALL_STATE = register(new MeasurementColumn<Integer>("netCallState", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getCallState().getRawValue(); }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getCallState().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> NET_DATA_ACTIVITY = register(new MeasurementColumn<Integer>("netDataActivity", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getDataActivity().getRawValue(); }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getDataActivity().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> NET_DATA_STATE = register(new MeasurementColumn<Integer>("netDataState", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getDataState().getRawValue(); }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getDataState().setRawValue(value); }
    });

    /**
     * read dereferences getValue() directly, so when no connection state is set, read throws;
     * store catches that, and nothing is written for this column. The same holds for the
     * connection type and service state columns below.
     */
    public static final MeasurementColumn<Integer> NET_CONNECTION_STATE = register(new MeasurementColumn<Integer>("netConnectionState", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getConnectionState().getValue().id; }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getConnectionState().setRawValue(ConnectionState.fromId(value)); }
    });
    public static final MeasurementColumn<Integer> NET_CON_TYPE = register(new MeasurementColumn<Integer>("netConType", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getConnectionType().getValue().id; }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getConnectionType().setRawValue(ConnectionType.fromId(value)); }
    });
    public static final MeasurementColumn<Integer> NET_SERVICE_STATE = register(new MeasurementColumn<Integer>("netServiceState", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getNetwork().getServiceState().getValue().code; }
        @Override protected void write(Measurement m, Integer value) { m.getNetwork().getServiceState().setRawValue(ServiceStatus.fromCode(value)); }
    });
    public static final MeasurementColumn<String> NET_SUBSCRIBER_ID = register(new MeasurementColumn<String>("netSubscriberId", ColumnType.TEXT) {
        @Override protected String read(Measurement m) {
            // The setting is checked on each read, that is at store time, so changing it affects
            // only rows stored afterwards.
            String value = m.getNetwork().getSubscriberId().getRawValue();
            // The subscriber id is only stored when the settings allow it
            return ConfigManager.getInstance().getState().matchesSubscriber() ? value : "";
        }
        // write copies whatever was stored, so a row saved while the setting was off restores as
        // an empty subscriber id, not null.
        @Override protected void write(Measurement m, String value) { m.getNetwork().getSubscriberId().setRawValue(value); }
    });
    /**
     * The signal columns copy raw readings unchanged: no unit conversion or range check happens
     * here, so whatever the signal getters hold, including null, is what gets stored and restored.
     */
    public static final MeasurementColumn<Integer> SIG_CDMA_DBM = register(new MeasurementColumn<Integer>("sigCdmaDbm", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getCdmaRssi().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getCdmaRssi().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_CDMA_ECIO = register(new MeasurementColumn<Integer>("sigCdmaEcio", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getCdmaEcio().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getCdmaEcio().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_EVDO_DBM = register(new MeasurementColumn<Integer>("sigEvdoDbm", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getEvdoRssi().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getEvdoRssi().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_EVDO_ECIO = register(new MeasurementColumn<Integer>("sigEvdoEcio", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getEvdoEcio().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getEvdoEcio().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_EVDO_SNR = register(new MeasurementColumn<Integer>("sigEvdoSnr", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getEvdoSnr().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getEvdoSnr().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_GSM_SIGNAL_STRENGTH = register(new MeasurementColumn<Integer>("sigGsmSignalStrength", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getGsmSignalStrength().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getGsmSignalStrength().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_GSM_BIT_ERROR_RATE = register(new MeasurementColumn<Integer>("sigGsmBitErrorRate", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getGsmBitErrorRate().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getGsmBitErrorRate().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> SIG_IS_GSM = register(new MeasurementColumn<Boolean>("sigIsGsm", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getSignal().getIsGsm().getRawValue(); }
        @Override public void write(Measurement m, Boolean value) { m.getSignal().getIsGsm().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_LTE_SIGNAL_STRENGTH = register(new MeasurementColumn<Integer>("sigLteSignalStrength", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getLteSignalStrength().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getLteSignalStrength().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_LTE_CQI = register(new MeasurementColumn<Integer>("sigLteCqi", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getLteCqi().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getLteCqi().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_LTE_RSRP = register(new MeasurementColumn<Integer>("sigLteRsrp", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getLteRsrp().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getLteRsrp().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_LTE_RSRQ = register(new MeasurementColumn<Integer>("sigLteRsrq", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getLteRsrq().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getLteRsrq().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_LTE_RSSNR = register(new MeasurementColumn<Integer>("sigLteRssnr", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getLteRssnr().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getLteRssnr().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> CELL_IS_GSM = register(new MeasurementColumn<Boolean>("cellIsGsm", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getCell().getIsGsm().getRawValue(); }
        @Override public void write(Measurement m, Boolean value) { m.getCell().getIsGsm().setRawValue(value); }
    });
    /**
     * The cell id is held as a Long in the measurement but stored as an Integer in an INTEGER
     * column, so it is narrowed on the way out and widened on the way back.
     */
    public static final MeasurementColumn<Integer> CELL_CID = register(new MeasurementColumn<Integer>("cellCid", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) {
            Long value = m.getCell().getCid().getRawValue();
            // intValue keeps only the low 32 bits: 2147483648L is stored as -2147483648, and
            // 4294967297L is stored as 1. Null stays null.
            return value != null ? value.intValue() :null;
        }
        // Widening keeps the stored int's sign, so a value that wrapped on store, such as
        // -2147483648, restores as -2147483648L rather than the first value.
        @Override public void write(Measurement m, Integer value) { m.getCell().getCid().setRawValue(value != null ? value.longValue() : null); }
    });

    public static final MeasurementColumn<Integer> CELL_LAC = register(new MeasurementColumn<Integer>("cellLac", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getLac().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getLac().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> CELL_PSC = register(new MeasurementColumn<Integer>("cellPsc", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getPsc().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getPsc().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> CELL_IS_CDMA = register(new MeasurementColumn<Boolean>("cellIsCdma", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getCell().getIsCdma().getRawValue(); }
        @Override public void write(Measurement m, Boolean value) { m.getCell().getIsCdma().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> CELL_BASE_STATION_ID = register(new MeasurementColumn<Integer>("cellBaseStationId", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getBaseStationId().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getBaseStationId().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> CELL_NETWORK_ID = register(new MeasurementColumn<Integer>("celLNetworkId", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getNetworkId().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getNetworkId().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> CELL_SYSTEM_ID = register(new MeasurementColumn<Integer>("cellSystemId", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getSystemId().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getSystemId().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> SYS_INTERACTIVE = register(new MeasurementColumn<Boolean>("sysInteractive", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getSystem().getInteractive().getRawValue(); }
        @Override public void write(Measurement m, Boolean value) { m.getSystem().getInteractive().setRawValue(value); }
    });
    public static final MeasurementColumn<Boolean> SYS_POWER = register(new MeasurementColumn<Boolean>("sysPower", ColumnType.BOOLEAN) {
        @Override protected Boolean read(Measurement m) { return m.getSystem().getPower().getRawValue(); }
        @Override public void write(Measurement m, Boolean value) { m.getSystem().getPower().setRawValue(value); }
    });
    public static final MeasurementColumn<Integer> SIG_DBM = register(new MeasurementColumn<Integer>("sigDbm", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getSignal().getStrength().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getSignal().getStrength().setRawValue(value); }
    });
    /**
     * Traffic counters are kept as Long. Nothing here derives speeds from totals; each of the six
     * traffic columns copies only its own getter's value.
     */
    public static final MeasurementColumn<Long> TRF_RX = register(new MeasurementColumn<Long>("trfRx", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getTotalRx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getTotalRx().setRawValue(value); }
    });

    public static final MeasurementColumn<Long> TRF_TX = register(new MeasurementColumn<Long>("trfTx", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getTotalTx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getTotalTx().setRawValue(value); }
    });
    public static final MeasurementColumn<Long> TRF_RX_MOBILE = register(new MeasurementColumn<Long>("trfRxMobile", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getMobileRx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getMobileRx().setRawValue(value); }
    });
    public static final MeasurementColumn<Long> TRF_TX_MOBILE = register(new MeasurementColumn<Long>("trfTxMobile", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getMobileTx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getMobileTx().setRawValue(value); }
    });
    public static final MeasurementColumn<Long> TRF_RX_SPEED = register(new MeasurementColumn<Long>("trfRxSpeed", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getSpeedRx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getSpeedRx().setRawValue(value); }
    });
    public static final MeasurementColumn<Long> TRF_TX_SPEED = register(new MeasurementColumn<Long>("trfTxSpeed", ColumnType.LONG) {
        @Override protected Long read(Measurement m) { return m.getTraffic().getSpeedTx().getRawValue(); }
        @Override public void write(Measurement m, Long value) { m.getTraffic().getSpeedTx().setRawValue(value); }
    });

    /**
     * The cell list is stored as the JSON text of its array.
     */
    public static final MeasurementColumn<String> CELL_ALL = register(new MeasurementColumn<String>("cellAll", ColumnType.TEXT) {
        @Override protected String read(Measurement m) {
            JSONArray array = m.getCell().getCells();
            // A null array is stored as null, not as the text of an empty array.
            return array == null ? null : array.toString();
        }

        @Override public void write(Measurement m, String value) {
            JSONArray parsed;
            // Null text and unparsable text, such as "[1,2", both restore as a new empty array, so
            // setCells never receives null from this write. The JSONException is dropped without
            // logging, unlike failures caught in restore.
            try { parsed = value == null ? new JSONArray() : new JSONArray(value); } catch (JSONException e) { parsed = new JSONArray(); }
            m.getCell().setCells(parsed);
        }
    });

    public static final MeasurementColumn<Integer> CELL_ARFCN = register(new MeasurementColumn<Integer>("cellArfcn", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getArfcn().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getArfcn().setRawValue(value); }
    });

    public static final MeasurementColumn<Integer> CELL_BSIC = register(new MeasurementColumn<Integer>("cellBsic", ColumnType.INTEGER) {
        @Override protected Integer read(Measurement m) { return m.getCell().getBsic().getRawValue(); }
        @Override public void write(Measurement m, Integer value) { m.getCell().getBsic().setRawValue(value); }
    });
    /**
     * Free-form extra data, kept as a JSONObject and stored as its JSON text.
     */
    public static final MeasurementColumn<String> EXTRA_INFO = register(new MeasurementColumn<String>("extraInfo", ColumnType.TEXT) {
        @Override protected String read(Measurement m) {
            JSONObject object = m.getExtraInfo();
            // A null object is stored as null, not as the text of an empty object.
            return object == null ? null : object.toString();
        }

        @Override public void write(Measurement m, String value) {
            JSONObject parsed = null;
            // parsed stays null both for null input and for text that is not a JSON object, such
            // as "[1]" or "abc", because the JSONObject constructor throws for those and the
            // exception is ignored.
            try { parsed = value == null ? null : new JSONObject(value); } catch (JSONException ignore) { }
            // Either case becomes a new empty object, so this write never passes null to
            // setExtraInfo.
            m.setExtraInfo(parsed == null ? new JSONObject() : parsed);
        }
    });

    /**
     * Copy of COLUMNS made when this initializer runs. Because it is declared after every register
     * call above, it holds all registered columns, ID included, in declaration order. A column
     * registered below this line would be missing from it.
     */
    public static final MeasurementColumn<?>[] DEFAULT = COLUMNS.toArray(new MeasurementColumn<?>[COLUMNS.size()]);
    /**
     * Hand-picked set holding every registered column except ID, in an order that differs in
     * places. For example, the connection, subscriber and service columns come after SYS_POWER,
     * and SIG_LTE_CQI is last in the LTE group. A new column appears here only if it is added by
     * hand.
     */
    public static final MeasurementColumn<?>[] ALL = new MeasurementColumn<?>[] {
            DATE,
            POS_DATE,
            POS_LATITUDE,
            POS_LONGITUDE,
            POS_ACCURACY,
            POS_IS_MOCK,
            POS_MOCK_ENABLED,
            NET_COUNTRY,
            NET_OPERATOR,
            NET_TYPE,
            NET_IS_ROAMING,
            NET_CALL_STATE,
            NET_DATA_ACTIVITY,
            NET_DATA_STATE,

            SIG_CDMA_DBM, SIG_CDMA_ECIO, SIG_EVDO_DBM, SIG_EVDO_ECIO, SIG_EVDO_SNR,
            SIG_GSM_SIGNAL_STRENGTH, SIG_GSM_BIT_ERROR_RATE, SIG_IS_GSM,
            SIG_LTE_SIGNAL_STRENGTH, SIG_LTE_RSRP, SIG_LTE_RSRQ, SIG_LTE_RSSNR, SIG_LTE_CQI,

            CELL_IS_GSM, CELL_CID, CELL_LAC, CELL_PSC,
            CELL_IS_CDMA, CELL_BASE_STATION_ID, CELL_NETWORK_ID, CELL_SYSTEM_ID,

            SYS_INTERACTIVE, SYS_POWER,

            SIG_DBM, NET_CONNECTION_STATE, NET_CON_TYPE, NET_SUBSCRIBER_ID, NET_SERVICE_STATE,

            TRF_RX, TRF_TX, TRF_RX_MOBILE, TRF_TX_MOBILE, TRF_RX_SPEED, TRF_TX_SPEED, CELL_ALL, CELL_ARFCN, CELL_BSIC, EXTRA_INFO
    };

    /**
     * Turns a JSON array of column names into columns, keeping the input order; values must not be
     * null. Entries that are empty or match no name are dropped without error, and repeated names
     * give repeated columns, so ["date", "bogus", "date"] yields DATE, DATE.
     */
    public static MeasurementColumn<?>[] fromJsonArray(JSONArray values) {
        List<MeasurementColumn<?>> columns = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            // optString gives an empty string for a JSON null or a missing entry, which the next
            // check skips. Non-string entries, such as numbers, become their text and then simply
            // miss the map.
            String name = values.optString(i);
            if (!name.isEmpty()) {
                // The lookup is exact and case-sensitive, so a name must match the string given to
                // the column's constructor.
                MeasurementColumn<?> column = BY_NAME.get(name);
                if (column != null) {
                    columns.add(column);
                }
            }
        }
        // An input with no known names gives an empty array, never null.
        return columns.toArray(new MeasurementColumn<?>[columns.size()]);
    }

    /**
     * Sets one field of m from the source: the inherited readValue yields the raw value, and this
     * column's write applies it.
     */
    public void restore(ValueSource src, Measurement m) {
        try {
            TRaw raw = readValue(src);
            write(m, raw);
        } catch (Exception e) {
            // Any exception from reading or writing is logged at verbose level and dropped, so the
            // caller gets no exception; if readValue throws, write is never called and the field
            // keeps its previous value.
            AppLog.verboseWithThrowable(TAG, "Error setting value", e);
        }
    }

    /**
     * Pulls this column's raw value from m. It may return null, and store handles any exception it
     * throws.
     */
    protected abstract TRaw read(Measurement m);
    /**
     * Applies a raw value to m. The value can be null, and each constant decides what to do with
     * it: DATE maps it to 0, CELL_ALL and EXTRA_INFO to empty JSON, and most others pass it on.
     */
    protected abstract void write(Measurement m, TRaw value);

    /**
     * Reverse of restore: read takes the value out of the measurement, and the inherited
     * writeValue puts it into dst.
     */
    public void store(Measurement measurement, ValueSink dst) {
        try {
            TRaw value = read(measurement);
            writeValue(dst, value);
        } catch (Exception e) {
            // If read throws, writeValue is never called, so dst gets nothing for this column, and
            // the error is only logged at verbose level.
            AppLog.verboseWithThrowable( TAG, "Error putting value", e);
        }
    }
}
