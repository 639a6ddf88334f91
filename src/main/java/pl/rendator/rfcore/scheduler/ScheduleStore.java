/*
 * Persists the test scheduler's started flag and its current TestSchedule in SharedPreferences,
 * with the schedule stored as Gson JSON. save writes both values, and load reads them back,
 * returning a schedule only when the flag says a run was active.
 */
package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.log.AppLog;

public final class ScheduleStore {
    public static final Companion COMPANION = new Companion(null);
    private final SharedPreferences preferences;
    private final Gson gson;

    public ScheduleStore(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.preferences = preferences;
        this.gson = new Gson();
    }

    public final TestSchedule load() {
        TestSchedule restoredState;
        restoredState = null;
        // A stored schedule is ignored unless the started flag is set, so after a saved stop any
        // leftover JSON is not used.
        if (preferences.getBoolean("TestScheduler.started", false)) {
            String state = preferences.getString("TestScheduler.schedule", null);
            if (state != null) {
                try {
                    AppLog.debug(TestScheduler.TAG, "Restoring " + state);
                    // Parse errors are logged and fall through to return null, so a corrupt entry
                    // behaves as if nothing had been saved.
                    return restoredState = this.gson.fromJson(state, TestSchedule.class);
                } catch (JsonSyntaxException e) {
                    AppLog.debugWithThrowable(TestScheduler.TAG, "Loading state failed", e);
                } catch (Throwable e) {
                    AppLog.errorWithThrowable(TestScheduler.TAG, "Loading state failed with unknown error", e);
                }
            }
        }
        return restoredState;
    }

    public final void save(boolean started, TestSchedule schedule) {
        SharedPreferences.Editor editor = this.preferences.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        editor.putBoolean("TestScheduler.started", started);
        // When stopping, or when given null, only the flag is written and the previous JSON stays
        // in place.
        if (started && schedule != null) {
            try {
                String state = this.gson.toJson(schedule, TestSchedule.class);
                AppLog.debug(TestScheduler.TAG, "Saving " + state);
                editor.putString("TestScheduler.schedule", state);
            } catch (Throwable error) {
                AppLog.errorWithThrowable(TestScheduler.TAG, "Error saving state", error);
                Unit unit = Unit.INSTANCE;
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the flag is applied even if serializing the schedule failed.
        editor.apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
