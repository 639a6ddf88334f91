/*
 * Builds the "iamAlive" request body. It holds format version 5, the current time, the ID and
 * email when known, signal values taken from the measurement through each given column, the report
 * interval in seconds, the last command ID, and numeric states for the test session and the
 * scheduler. Null inputs leave their keys out, except the two states, which fall back to UNKNOWN
 * (0).
 */
package app.live;

import java.util.Date;

import app.db.column.MeasurementColumn;
import app.db.column.ValueSink;
import app.latency.ResultCallback;
import app.model.ValueMap;

import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.signal.Measurement;
import pl.rendator.rfcore.signal.SignalStore;

public class LiveParams extends ValueMap {

    /**
     * Numeric codes sent as "schedulerState": 0 without a scheduler, 1 stopped, 2 started.
     */
    private enum SchedulerState {
        UNKNOWN(0),
        STOPPED(1),
        STARTED(2);

        private final int value;

        private SchedulerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Numeric codes sent as "testState": 0 without a session, 1 idle, 2 running a test.
     */
    private enum TestState {
        UNKNOWN(0),
        IDLE(1),
        TESTING(2);

        private final int value;

        private TestState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public LiveParams(
            String userId,
            String email,
            int intervalSeconds,
            String lastCommandId,
            ResultCallback<?> deviceSession,
            TestScheduler testScheduler,
            Measurement measurements,
            MeasurementColumn<?>[] fields,
            SignalStore signalStore,
            SignalStore.Signal<?>[] signals
    ) {
        putValue("version", 5);
        putValue("date", new Date());
        if (userId != null) {
            putValue("id", userId);
        }
        addSignalValues(measurements, fields);
        if (email != null) {
            putValue("email", email);
        }
        putValue("interval", intervalSeconds);
        if (lastCommandId != null) {
            putValue("lastCommandId", lastCommandId);
        }
        // Example: a session whose isRunning is true is sent as 2, and a null session as 0.
        putValue(
                "testState",
                (
                        deviceSession == null
                                ? TestState.UNKNOWN
                                : (deviceSession.isRunning() ? TestState.TESTING : TestState.IDLE)
                        )
                        .getValue()
        );
        putValue(
                "schedulerState",
                (
                        testScheduler == null
                                ? SchedulerState.UNKNOWN
                                : (testScheduler.isStarted() ? SchedulerState.STARTED : SchedulerState.STOPPED)
                        )
                        .getValue()
        );
    }

    /**
     * Each column writes its own keys and values through the sink, which forwards every put into
     * this map; nothing is added when the measurement or the column array is null.
     */
    private void addSignalValues(Measurement measurements, MeasurementColumn<?>[] fields) {
        if (measurements != null && fields != null) {
            // Every typed put lands in the same map with its boxed value, so a column that writes
            // a Long stores a Long.
            ValueSink sink = new ValueSink() {
                @Override
                public void putBoolean(String key, Boolean value) {
                    LiveParams.this.putValue(key, value);
                }

                @Override
                public void putInt(String key, Integer value) {
                    LiveParams.this.putValue(key, value);
                }

                @Override
                public void putString(String key, String value) {
                    LiveParams.this.putValue(key, value);
                }

                @Override
                public void putDouble(String key, Double value) {
                    LiveParams.this.putValue(key, value);
                }

                @Override
                public void putLong(String key, Long value) {
                    LiveParams.this.putValue(key, value);
                }
            };
            for (MeasurementColumn<?> field : fields) {
                field.store(measurements, sink);
            }
        }
    }
}
