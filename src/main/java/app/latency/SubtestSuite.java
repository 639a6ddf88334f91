/*
 * Runs a set of subtests in order as one task and reports success or readiness only when every
 * subtest does. setSubtests must be called first, because with no iterable set execute runs
 * nothing and progress, success and readiness report 0, false and false.
 */
package app.latency;

import app.log.AppLog;

public class SubtestSuite<T extends NamedTask> extends TaskBase {
    private final String tag = SubtestSuite.class.getSimpleName();

    private Iterable<T> subtests = null;
    private int startedCount;

    private void runSubtests() {
        if (subtests == null)
            return;
        for (NamedTask subtest : subtests) {
            AppLog.debug(tag, "Starting subtest: " + subtest);
            // The count rises before execute, so getProgress includes the subtest that is still
            // running.
            startedCount++;
            subtest.execute();

        }
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void finish() {

    }

    @Override
    public void execute() {
        markRunning();
        startedCount = 0;
        runSubtests();
        markDone();
    }

    @Override
    public int getProgress() {
        if (subtests == null)
            return 0;

        int total = startedCount;
        int last = startedCount + 1;
        // Starts at 0 and approaches 100 without reaching it; e.g. 3 started gives 300 / 4 = 75.
        return total * 100 / last;
    }

    @Override
    public boolean isSuccessful() {
        if (subtests == null)
            return false;
        for (T subtest : subtests) {
            // All subtests must be non-null and successful. An empty iterable yields true.
            if (subtest == null || subtest.isSuccessful() == false)
                return false;
        }
        return true;
    }

    @Override
    public boolean isReady() {
        if (subtests == null)
            return false;

        // A null element or any subtest that is not ready makes the suite not ready, while an
        // empty iterable counts as ready.
        for (NamedTask subtest : subtests) {
            if (subtest == null || subtest.isReady() == false)
                return false;
        }
        return true;
    }

    public void setSubtests(Iterable<T> subtests) {
        this.subtests = subtests;
    }

}
