package app.model;

import com.parse.ParseClassName;

import java.util.Date;
import java.util.List;

import app.Registry;
import app.log.AppLog;
import app.parse.ParseHelper;
import app.query.History;
import app.query.impl.MeasurementDao;
import app.query.impl.MeasurementHistoryDao;
import app.query.impl.SignalBuffer;

/**
 * Model for measurements, storing the measurement data, its version, the count of measurements
 * and the time of preparation.
 */
@ParseClassName("Measurment")
public class Measurement extends UserBoundModel {

    /**
     * Tag for logging.
     */
    public static final String TAG = Measurement.class.getSimpleName();

    /**
     * Count of measurement events.
     */
    private final CachedField.IntegerField countField = new CachedField.IntegerField(this, "count");

    /**
     * Measurement data.
     */
    private final CachedField.FileValueField dataField = new CachedField.FileValueField(this, "data");

    /**
     * Data version.
     */
    private final CachedField.IntegerField dataVersionField = new CachedField.IntegerField(this, "dataVersion");

    /**
     * Orphaned flag.
     */
    private final CachedField.BooleanField orphanedField = new CachedField.BooleanField(this, "orphaned");

    /**
     * Timestamp of preparation.
     */
    private final CachedField.DateField preparedAtField = new CachedField.DateField(this, "preparedAt");

    /**
     * Creates and returns a new {@link PinnedSaver} query for measurements.
     *
     * @return Query object for measurements.
     */
    public static History<Measurement> newQuery() {
        return new PinnedSaver();
    }

    /**
     * Sets the count of measurements.
     *
     * @param count Count of taken measurements.
     */
    public void setCount(Integer count) {
        countField.setValue(count);
    }

    /**
     * Sets the measurement data.
     *
     * @param data Measurement data.
     */
    public void setData(ParseHelper.FileData data) {
        dataField.setValue(data);
    }

    /**
     * Sets the version of measurement data.
     *
     * @param v version.
     */
    public void setDataVersion(Integer v) {
        dataVersionField.setValue(v);
    }

    /**
     * Sets the timestamp of the measurement being prepared, and the local timestamp when it is not null.
     *
     * @param date Timestamp of preparation.
     */
    public void setPreparedAt(Date date) {
        preparedAtField.setValue(date);
        if (date != null) {
            setLocalTimestamp(date.getTime());
        }
    }

    /**
     * Adds this record to the measurement history of the registry, which pins it for upload.
     *
     * @throws History.HistoryException when the registry holds no such history.
     */
    public void storeIn(Registry registry) throws History.HistoryException {
        final History<Measurement> history = registry.get(Measurement.class);
        if (history == null) throw new History.HistoryException();
        history.add(this);
    }

    /**
     * Returns count of measurements.
     *
     * @return Measurement count.
     */
    public Integer getCount() {
        return countField.getValue();
    }

    /**
     * Returns the timestamp of measurement being prepared.
     *
     * @return Preparation time.
     */
    public Date getPreparedAt() {
        return preparedAtField.getValue();
    }

    /**
     * Query for {@link Measurement} objects that saves the pinned ones.
     *
     * @see Measurement
     */
    public static class PinnedSaver extends SignalBuffer<Measurement> implements MeasurementHistoryDao<Measurement> {

        private MeasurementDao store;

        /**
         * Creates a new instance of the {@link PinnedSaver} query.
         */
        public PinnedSaver() {
            // The class name passed here matches the Parse class name on Measurement, including
            // its spelling, so queries and pins resolve to the same stored class.
            super(Measurement.class, "Measurment");
        }

        /**
         * Checks if a data store is attached.
         *
         * @return True, if the store is not null, false otherwise.
         */
        private static boolean hasStore(MeasurementDao store) {
            return store != null;
        }

        /**
         * Attaches a query object to a data store, allowing for executing operations on the data store.
         *
         * @param store Data store for the query operations.
         * @see MeasurementDao
         */
        @Override
        public void attach(MeasurementDao store) {
            this.store = store;
            // Detaching sets the count to -1, the same value export() returns without a store.
            if (store == null) {
                setCount(-1);
            }
        }

        /**
         * Saves the pinned measurements of the store and unpins the saved ones.
         *
         * @return Number of handled objects, or -1 on error.
         */
        @Override
        public int export() {
            // The field is read once into a local so a concurrent attach(null) cannot swap the
            // store between the checks and the calls below.
            final MeasurementDao store = this.store;

            try {
                int count = 0;
                if (!hasStore(store)) return -1;

                // Pin ids are looked up by the Parse class name, spelled as in the annotation; a
                // null list means the lookup failed and is reported as -1, while an empty list
                // returns 0.
                final List<Long> list = store.queryIdsByClassName("Measurment");
                if (list == null) return -1;

                // Bad entries are logged and skipped so one corrupted pin does not stop the rest
                // from being saved.
                for (Long pinId : list) {
                    if (pinId == null) {
                        AppLog.verbose(SignalBuffer.TAG, "Corrupted pinned object Measurement with null pinId");
                        continue;
                    }

                    if (!hasStore(store)) {
                        return -1;
                    }

                    final Measurement model = ParseHelper.castTo(store.findById(pinId), Measurement.class);
                    if (model == null) {
                        AppLog.verbose(SignalBuffer.TAG, "Corrupted pinned object Measurement at pinId " + pinId);
                        continue;
                    }

                    // Only objects still marked as pinned are saved and counted; the count
                    // includes objects whose save returned false and stayed pinned.
                    if (model.checkPinned()) {
                        try {
                            // Unpinning happens only after a successful save, so a failed save
                            // leaves the object pinned for the next call.
                            if (ParseHelper.saveObject(model)) {
                                ParseHelper.unpinObject(model);
                            }
                        } catch (Exception e) {
                            AppLog.verboseWithThrowable(SignalBuffer.TAG, "Save Measurement failed with unexpected exception", e);
                            // An unexpected save error stops the loop, leaving later pins
                            // untouched; the count so far is still returned.
                            break;
                        }
                        count++;
                    }
                }

                // The count is refreshed only when the loop ends without an error return.
                updateCount();
                return count;
            } catch (NullPointerException e) {
                AppLog.errorWithThrowable(SignalBuffer.TAG, AppLog.describeException(e), e);
                return -1;
            }
        }
    }

}
