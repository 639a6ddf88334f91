/*
 * Immutable result of grading one measurement: either one of two shared markers (PENDING when the
 * run cannot be graded yet, FAILED for an unsuccessful run, graded VERY_BAD) or a value with an
 * extra number and a Rating, built through of().
 */
package app.rating;

import app.model.Rating;

public class GradedValue {
    public static final GradedValue PENDING = new GradedValue(false, true, null, null, Rating.UNKNOWN);
    public static final GradedValue FAILED = new GradedValue(true, false, null, null, Rating.VERY_BAD);
    public final Double value;
    public final Double extra;
    public final Rating grade;
    public final boolean failed;
    public final boolean pending;

    /**
     * Private, so every instance is one of the two markers or comes from of(), which always sets
     * both flags false.
     */
    private GradedValue(boolean failed, boolean pending, Double value, Double extra, Rating grade) {
        this.value = value;
        this.extra = extra;
        this.grade = grade;
        this.failed = failed;
        this.pending = pending;
    }

    public static GradedValue of(Double value, Double extra, Rating grade) {
        return new GradedValue(false, false, value, extra, grade);
    }

    @Override
    public String toString() {
        return "ValueM{" +
                "value='" + value + '\'' +
                ", extra='" + extra + '\'' +
                ", grade=" + grade +
                '}';
    }

}
