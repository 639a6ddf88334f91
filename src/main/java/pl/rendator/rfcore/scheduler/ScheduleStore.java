package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import e.b.d.e_2;
import e.b.d.r;

import i.t;
import i.z.d.g_2;

import app.log.AppLog;

/**
 * Stores the scheduler's started flag and the schedule as JSON in SharedPreferences.
 */
public final class ScheduleStore {
    public static final Companion COMPANION = new Companion(null);
    private final SharedPreferences preferences;
    private final e_2 gson;

    public ScheduleStore(SharedPreferences preferences) {
        g_2.e(preferences, "preferences");
        this.preferences = preferences;
        this.gson = new e_2();
    }

    /**
     * Returns null when not started, nothing is stored, or parsing fails; a parse error is logged
     * and never thrown.
     */
    public final TestSchedule load() {
        TestSchedule restoredState;
        restoredState = null;
        if (preferences.getBoolean("TestScheduler.started", false)) {
            String state = preferences.getString("TestScheduler.schedule", null);
            if (state != null) {
                try {
                    AppLog.debug(TestScheduler.TAG, "Restoring " + state);
                    return restoredState = (TestSchedule) this.gson.i(state, TestSchedule.class);
                } catch (r e) {
                    AppLog.debugWithThrowable(TestScheduler.TAG, "Loading state failed", e);
                } catch (Throwable e) {
                    AppLog.errorWithThrowable(TestScheduler.TAG, "Loading state failed with unknown error", e);
                }
            }
        }
        return restoredState;
    }

    /**
     * When stopping, only the flag is cleared; the old JSON stays, but load ignores it while the
     * flag is false.
     */
    public final void save(boolean started, TestSchedule schedule) {
        SharedPreferences.Editor editor = this.preferences.edit();
        g_2.d(editor, "editor");
        editor.putBoolean("TestScheduler.started", started);
        if (started && schedule != null) {
            try {
                String state = this.gson.q(schedule, TestSchedule.class);
                AppLog.debug(TestScheduler.TAG, "Saving " + state);
                editor.putString("TestScheduler.schedule", state);
            } catch (Throwable error) {
                AppLog.errorWithThrowable(TestScheduler.TAG, "Error saving state", error);
                t unit = t.a;
            }
        }
        // apply writes asynchronously, so a crash right after can lose the latest state.
        editor.apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(i.z.d.e_2 marker) {
            this();
        }
    }
}
