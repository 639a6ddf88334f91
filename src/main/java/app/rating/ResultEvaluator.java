/*
 * Turns benchmark runs into GradedValue verdicts and holds a few small UI helpers. Each public
 * evaluate method first asks verdictForJob whether the run's state already settles the outcome.
 * Only when that returns null does it read the measured numbers and map them to a Rating through a
 * fixed threshold ladder, with a negative measurement treated as failure. The remaining methods
 * build an OK/Cancel dialog, test enum membership and lower-case a first letter.
 */
package app.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.LoggingNetworkTest;
import app.benchmark.tests.UploadTest;
import app.model.Rating;

public class ResultEvaluator {
    private AlertDialog.Builder buildDialog(Activity activity, int messageResId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity).setMessage(activity.getString(messageResId))
                .setPositiveButton(android.R.string.ok, listener);
    }

    private GradedValue makeVerdict(double speed, double speedMax, Rating grade) {
        // A negative speed marks a failed measurement, so the grade the caller computed is dropped
        // and FAILED is returned.
        return speed < 0 ? GradedValue.FAILED : GradedValue.of(speed, speedMax, grade);
    }

    /**
     * Inclusive lower bounds checked from the highest down; e.g. 600_000 misses 615_000 but meets
     * 180_000, giving AVERAGE.
     */
    private Rating gradeByDownload(double speedAvg) {
        return speedAvg >= 1_845_000
                ? Rating.VERY_GOOD
                : speedAvg >= 615_000
                ? Rating.GOOD
                : speedAvg >= 180_000
                ? Rating.AVERAGE
                : speedAvg >= 77_500 ? Rating.BAD : Rating.VERY_BAD;
    }

    /**
     * Lower is better here and each bound is an exclusive upper limit; e.g. 110_000_000 is not
     * below 108_000_000 but is below 123_000_000, giving AVERAGE.
     */
    private Rating gradeByBytes(double rttAvg) {
        return rttAvg < 27_600_000
                ? Rating.VERY_GOOD
                : rttAvg < 108_000_000
                ? Rating.GOOD
                : rttAvg < 123_000_000
                ? Rating.AVERAGE
                : rttAvg < 124_000_000 ? Rating.BAD : Rating.VERY_BAD;
    }

    /**
     * Example: 95_000 is below 102_500 but at least 90_000, so AVERAGE; anything under 4960 is
     * VERY_BAD.
     */
    private Rating gradeByUpload(double speedAvg) {
        return speedAvg >= 172_500
                ? Rating.VERY_GOOD
                : speedAvg >= 102_500
                ? Rating.GOOD
                : speedAvg >= 90_000
                ? Rating.AVERAGE
                : speedAvg >= 4960 ? Rating.BAD : Rating.VERY_BAD;
    }

    /**
     * Returns a ready verdict when the state decides it, or null telling the caller to grade the
     * numbers. A null runner, UNKNOWN or NEW gives PENDING; FINISHED without success gives FAILED.
     * STARTED gives PENDING only when allowCancelled is true. Every caller here passes false, so a
     * started run falls through and is graded from its current numbers, as is a successful finish.
     */
    private GradedValue verdictForJob(LoggingNetworkTest<?> runner, boolean allowCancelled) {
        if (runner == null) {
            return GradedValue.PENDING;
        }
        switch (runner.getState()) {
            case UNKNOWN:
            case NEW:
                return GradedValue.PENDING;
            case STARTED:
                if (allowCancelled) return GradedValue.PENDING;
                break;
            case FINISHED:
                if (!runner.isSuccess()) {
                    return GradedValue.FAILED;
                }
        }
        return null;
    }

    public GradedValue evaluateLatency(DownloadTest result) {
        GradedValue gradedValue = verdictForJob(result, false);
        if (gradedValue != null) return gradedValue;
        double jitter = result.getSpeed();
        return makeVerdict(jitter, result.getSpeedMax(), gradeByDownload(jitter));
    }

    public GradedValue evaluateDownload(LatencyTest result) {
        GradedValue gradedValue = verdictForJob(result, false);
        if (gradedValue != null) return gradedValue;
        double rttAvg = result.getRttAvg();
        // Checked before grading so a negative average never reaches gradeByBytes; the min value
        // travels as the extra number.
        if (rttAvg < 0) return GradedValue.FAILED;
        double loss = result.getRttMinValue();
        return GradedValue.of(rttAvg, loss, gradeByBytes(rttAvg));
    }

    public GradedValue evaluateUpload(UploadTest result) {
        GradedValue gradedValue = verdictForJob(result, false);
        if (gradedValue != null) return gradedValue;
        double speedAvg = result.getSpeed();
        return makeVerdict(speedAvg, result.getSpeedMax(), gradeByUpload(speedAvg));
    }

    /**
     * Identity comparison is exact for enum constants; with no values given it returns false.
     */
    public <T extends Enum> boolean isAnyOf(T item, T... values) {
        for (T option : values) {
            if (option == item) return true;
        }
        return false;
    }

    /**
     * Cancel gets a null listener, so it only closes the dialog, while OK calls the given
     * listener.
     */
    public void showDialog(Activity activity, int messageResId, DialogInterface.OnClickListener listener) {
        buildDialog(activity, messageResId, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Null or empty input gives an empty string; only the first character changes, e.g. "Fast"
     * becomes "fast".
     */
    public String decapitalize(String text) {
        if (text == null || text.length() == 0) return "";
        return text.substring(0, 1).toLowerCase() + text.substring(1);
    }


}
