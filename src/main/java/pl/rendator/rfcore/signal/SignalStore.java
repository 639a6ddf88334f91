/*
 * Central registry of named LiveData signals for phone, network, permission, location and device
 * state. Each Signal wraps a MediatorLiveData, and registerSignal plugs a producer's LiveData into
 * it. The constructor collects the signal fields by reflection into values and gives each a
 * camelCase name, which forName looks up. toJSON walks a chosen set of signals and lets each write
 * its own keys; subclasses flatten structured values into fixed keys or arrays.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.log.AppLog;
import app.reflect.Accessor;
import app.reflect.Reflections;

import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.livedata.GroupedLiveData;
import org.app.core.location.LocationSample;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.connection.ConnectionState;
import pl.rendator.rfcore.signal.connection.ConnectionType;

public class SignalStore {
    private static final String TAG = SignalStore.class.getSimpleName();

    public final Signal<Integer> DATA_REGISTRATION_STATE = new Signal<>();
    /**
     * Reads return UNKNOWN until a state arrives because of the default-value wrapper, so toJSON
     * writes UNKNOWN instead of omitting the key.
     */
    public final Signal<ServiceStatus> VOICE_REGISTRATION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(ServiceStatus.UNKNOWN));
    public final Signal<Integer> CHANNEL_NUMBER = new Signal<>();
    public final Signal<Boolean> MANUAL_NETWORK_SELECTION = new Signal<>();

    public final Signal<Integer> DATA_NETWORK_REGISTRATION_STATE = new Signal<>();
    public final Signal<TelephonySignals.DataSpecificInfo> DATA_SPECIFIC_INFO = new DataSpecificInfoSignal();
    public final Signal<RestrictionState> DATA_NR_STATE = new EnumSignal<>();

    public final Signal<Boolean> SYSTEM_FOREGROUND = new Signal<>(new Signal.DefaultValueLiveData<>(false));
    public final Signal<Activity> SYSTEM_ACTIVITY = new Signal<>();

    public final Signal<Boolean> IS_CONNECTED = new Signal<>();
    public final Signal<Boolean> IS_CELLULAR = new Signal<>();

    public final Signal<String> APN = new Signal<>();
    public final Signal<Integer> STRENGTH = new Signal<>();
    public final Signal<Integer> LAC = new Signal<>();
    public final Signal<Long> CID = new Signal<>();
    public final Signal<List<CellStrategy>> CELLS = new CellListSignal();
    public final Signal<List<CellStrategy>> LAST_10_CELLS = new CellListSignal();
    public final Signal<CellStrategy> REGISTERED_CELL = new RegisteredCellSignal();

    public final Signal<SimDataProvider.SimData> SIM_DATA = new SimDataSignal();
    public final Signal<ParseUser> USER = new Signal<>();

    public final Signal<NetworkType> NETWORK_TYPE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(NetworkType.UNKNOWN));

    public final Signal<ConnectionType> CONNECTION_TYPE = new EnumSignal<>();
    public final Signal<ConnectionState> CONNECTION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(ConnectionState.UNKNOWN));

    public final Signal<Boolean> PERMISSION_MINIMAL = new Signal<>();
    public final Signal<Boolean> PERMISSION_OBLIGATORY = new Signal<>();
    public final Signal<Boolean> PERMISSION_STORAGE = new Signal<>();
    public final Signal<Boolean> PERMISSION_ALERT = new Signal<>();
    public final Signal<Boolean> PERMISSION_LOCATION = new Signal<>();

    public final Signal<LocationSample> LOCATION = new LocationSignal();
    public final Signal<TestScheduler.State> TEST_SCHEDULER_STATE = new Signal<>();

    public final Signal<Boolean> IS_CHARGING = new Signal<>();
    public final Signal<Integer> BATTERY_PERCENTAGE = new Signal<>();

    /**
     * Filled once by the constructor. Field initializers run before the constructor body, so the
     * signal fields already hold their objects when reflection reads them.
     */
    public final List<Signal<?>> values;

    public SignalStore(Accessor accessor) {
        values = addPredefinedSignals(accessor);
    }

    private List<Signal<?>> addPredefinedSignals(Accessor accessor) {
        List<Signal<?>> fields = new ArrayList<>();
        // If the accessor gives null, values stays an empty list and forName finds nothing.
        Field[] classFields = accessor.getDeclaredFields(getClass());

        if (classFields == null) {
            return fields;
        }

        for (Field field : classFields) {
            // Keeps only fields whose declared type can hold a Signal. Every signal field here is
            // declared as Signal, so fields holding subclasses such as EnumSignal pass, while a
            // List or String field does not.
            if (!field.getType().isAssignableFrom(Signal.class)) {
                continue;
            }

            Signal signal = Reflections.getFieldValueAs(field, this, Signal.class);
            if (signal == null) {
                AppLog.error(TAG, "Error adding " + field.getName());
                continue;
            }

            // The field name becomes the signal name, e.g. DATA_REGISTRATION_STATE becomes
            // dataRegistrationState.
            signal.setName(field.getName());
            fields.add(signal);
        }

        return fields;
    }

    /**
     * Adds each signal's mediator, not the signal itself, as a source of a new group; the varargs
     * overload below does the same for an explicit list.
     */
    public static GroupedLiveData toLiveDataGroup(Iterable<Signal<?>> signals) {
        GroupedLiveData group = new GroupedLiveData();
        for (Signal<?> signal : signals) {
            group.addSource(signal.getValue());
        }

        return group;
    }

    public static GroupedLiveData toLiveDataGroup(Signal<?>... signals) {
        GroupedLiveData group = new GroupedLiveData();
        for (Signal<?> signal : signals) {
            group.addSource(signal.getValue());
        }

        return group;
    }

    /**
     * Matches the camelCase name set during construction, so "CID" finds nothing while "cid" finds
     * the CID signal; returns null when no signal matches.
     */
    public Signal<?> forName(String name) {
        for (Signal<?> s : values) {
            if (s.name.equals(name))
                return s;
        }
        return null;
    }

    /**
     * The only public way to feed a signal. Calling it again with another LiveData adds a second
     * source, and the mediator then holds whichever source emitted last.
     */
    public <T> void registerSignal(Signal<T> signal, LiveData<T> liveData) {
        signal.setValue(liveData);
    }

    public static class Signal<T> {
        private String name;
        private final MediatorLiveData<T> value;

        public Signal() {
            this(new MediatorLiveData<>());
        }

        public Signal(MediatorLiveData<T> liveData) {
            value = liveData;
        }

        private void setName(String name) {
            this.name = toCamelCase(name);
        }

        private void setValue(LiveData<T> newValue) {
            // The mediator republishes every emission from newValue via value::setValue.
            value.addSource(newValue, value::setValue);

            // When value.hasActiveObservers() holds, the source's current value is pushed at once through
            // value.postValue().
            if (value.hasActiveObservers()) {
                value.postValue(newValue.getValue());
            }
        }

        /**
         * Lower-cases, splits on underscores, drops empty parts and capitalizes the first
         * character of every part after the first, so LAST_10_CELLS gives last10Cells and CID
         * gives cid.
         */
        private String toCamelCase(String value) {
            StringBuilder b = new StringBuilder();
            String[] parts = value.toLowerCase().split("_");
            for (String part : parts) {
                String trimmed = part.trim();
                if (trimmed.length() == 0) {
                    continue;
                }

                if (b.length() != 0) {
                    b.append(trimmed.substring(0, 1).toUpperCase());
                    trimmed = trimmed.substring(1);
                }

                b.append(trimmed);
            }

            return b.toString();
        }

        public String getName() {
            return name;
        }

        public LiveData<T> getValue() {
            return value;
        }

        public void toJSON(JSONObject object) throws JSONException {
            // Writes under the signal's name; with org.json, putting a null value removes the key
            // instead of storing null.
            object.put(name, value.getValue());
        }

        @Override
        public String toString() {
            return "" + name + ":" + value.getValue() + "\n";
        }

        /**
         * Substitutes the default only when the stored value is null. getValue() callers such as
         * toJSON and toString see it before the first value arrives and after any null is set.
         */
        private static class DefaultValueLiveData<T> extends MediatorLiveData<T> {
            private final T defaultValue;

            private DefaultValueLiveData(T value) {
                defaultValue = value;
            }

            @Override
            public T getValue() {
                T value = super.getValue();
                if (value == null) {
                    return defaultValue;
                }

                return value;
            }
        }
    }

    private static class LocationSignal extends Signal<LocationSample> {
        @Override
        public void toJSON(JSONObject object) throws JSONException {
            // With no sample, nothing is written; otherwise seven fixed keys go straight onto the
            // shared object instead of under the signal name.
            LocationSample sample = getValue().getValue();
            if (sample == null) {
                return;
            }

            object.put("createdAt", sample.getCreatedAt());
            object.put("fixAt", sample.getTime());
            object.put("latitude", sample.getLatitude());
            object.put("longitude", sample.getLongitude());
            object.put("accuracy", sample.getAccuracy());
            object.put("provider", sample.getProvider());
            object.put("mockEnabled", sample.isMockEnabled());
        }
    }

    private static class CellListSignal extends Signal<List<CellStrategy>> {
        @Override
        public void toJSON(JSONObject object) throws JSONException {
            JSONArray array = new JSONArray();

            List<CellStrategy> cells = getValue().getValue();

            // A null list still writes an empty array under the signal name, and null cells inside
            // the list are skipped.
            if (cells != null) {
                for (CellStrategy cell : cells) {
                    if (cell == null) {
                        continue;
                    }

                    array.put(cell.toJson());
                }
            }

            object.put(getName(), array);
        }
    }

    private static class RegisteredCellSignal extends Signal<CellStrategy> {
        @Override
        public void toJSON(JSONObject object) throws JSONException {
            CellStrategy cell = getValue().getValue();
            // A null cell goes through put with null, so the key ends up absent.
            object.put(getName(), cell == null ? null : cell.toJson());
        }
    }

    private static class DataSpecificInfoSignal extends Signal<TelephonySignals.DataSpecificInfo> {
        @Override
        public void toJSON(JSONObject object) throws JSONException {
            // With no info set, nothing is written; otherwise four flat keys go straight onto the
            // shared object.
            TelephonySignals.DataSpecificInfo info = getValue().getValue();
            if (info == null) {
                return;
            }

            object.put("isDcNrRestricted", info.dcNrRestricted);
            object.put("isEnDcAvailable", info.enDcAvailable);
            object.put("isNrAvailable", info.nrAvailable);
            object.put("isUsingCarrierAggregation", info.usingCarrierAggregation);
        }
    }

    /**
     * Writes the constant's name() under the signal name and skips the key when there is no value.
     * Signals built with a default-value wrapper always have a value to write.
     */
    private static class EnumSignal<T extends Enum> extends Signal<T> {
        public EnumSignal() {

        }

        public EnumSignal(MediatorLiveData<T> liveData) {
            super(liveData);
        }

        @Override
        public void toJSON(JSONObject object) throws JSONException {
            T value = getValue().getValue();
            if (value == null) {
                return;
            }

            object.put(getName(), value.name());
        }
    }

    private static class SimDataSignal extends Signal<SimDataProvider.SimData> {
        @Override
        public void toJSON(JSONObject object) throws JSONException {
            // Follows the same pattern for SIM data: three flat keys, or none when no SIM data is
            // set.
            SimDataProvider.SimData sim = getValue().getValue();
            if (sim == null) {
                return;
            }

            object.put("simOperator", sim.operatorCode);
            object.put("simCountryIso", sim.simCountry);
            object.put("simOperatorName", sim.operatorName);
        }
    }

    /**
     * Every signal writes into one shared object, so keys from flattened signals sit beside named
     * ones. A JSONException from one signal is logged and the rest still run, and any keys that
     * signal wrote before failing stay in the object.
     */
    public JSONObject toJSON(Signal<?>[] signals) {
        JSONObject object = new JSONObject();

        for (Signal<?> signal : signals) {
            try {
                signal.toJSON(object);
            } catch (JSONException e) {
                AppLog.debug(TAG, "Error converting signal " + signal.getName() + " to JSON " + e.getMessage());
            }
        }

        return object;
    }
}
