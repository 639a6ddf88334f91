/*
 * Scores a TestSummary for several usage profiles. Each profile derives up to three partial scores
 * from fixed reference numbers. It then keeps the lowest of them and clamps a negative result to
 * 0.
 */
package app.rating;

public class ScoreCalculator {
    /**
     * Gives 100 times the first argument over the second, truncated toward zero; a null or zero
     * divisor gives 0. Here the divisor is downloadSpeed: 200_000_000 with a downloadSpeed of
     * 400_000_000 yields 50. A missing download therefore forces the combined score to 0.
     */
    private Integer percentOf(Double percent, Double total) {
        return (total == null || total == 0.0) ? 0 : (int) (percent * 100.0 / total);
    }

    // Lowest of the given scores, ignoring nulls; 0 when none is set or the lowest is negative.
    private int combineScores(Integer score1, Integer score2, Integer score3) {
        Integer score = null;
        score = minNonNull(score, score1);
        score = minNonNull(score, score2);
        score = minNonNull(score, score3);
        return score != null && score >= 0 ? score : 0;
    }

    /**
     * Rounds 100 times the value over the reference, e.g. ratioScore(125_000, 100_000) =
     * round(80.0) = 80. A null value gives 0, which also drives the combined score to 0.
     */
    private Integer ratioScore(Integer totalPercent, Integer total) {
        if (total == null) return 0;
        double v = total;
        return (int) Math.round(100.0 * v / totalPercent);
    }

    /**
     * Null means no score yet, so the other argument is returned unchanged.
     */
    private Integer minNonNull(Integer a, Integer b) {
        return a == null ? b : b == null ? a : Math.min(a, b);
    }

    public int scoreTierOne(TestSummary summary) {
        return combineScores(
                percentOf(200_000_000.0, summary.downloadSpeed),
                ratioScore(125_000, summary.latency),
                ratioScore(125_000, summary.uploadSpeed)
        );
    }

    public int scoreTierTwo(TestSummary summary) {
        return combineScores(
                percentOf(150_000_000.0, summary.downloadSpeed),
                ratioScore(187_500, summary.latency),
                ratioScore(187_500, summary.uploadSpeed)
        );
    }

    public int scoreTierThree(TestSummary summary) {
        return combineScores(
                percentOf(50_000_000.0, summary.downloadSpeed),
                ratioScore(250_000, summary.latency),
                ratioScore(250_000, summary.uploadSpeed)
        );
    }

    /**
     * Profiles that pass null as the third score are judged only on download and latency, because
     * combineScores skips nulls.
     */
    public int scoreVideoCall(TestSummary summary) {
        return combineScores(
                percentOf(200_000_000.0, summary.downloadSpeed),
                ratioScore(750_000, summary.latency),
                null
        );
    }

    public int scoreGaming(TestSummary summary) {
        return combineScores(
                percentOf(200_000_000.0, summary.downloadSpeed),
                ratioScore(250_000, summary.latency),
                null
        );
    }

    /**
     * With the small 8000 reference, a latency of 4000 scores 50 and a latency of 8000 scores 100.
     */
    public int scoreVoip(TestSummary summary) {
        return combineScores(
                percentOf(150_000_000.0, summary.downloadSpeed),
                ratioScore(8000, summary.latency),
                ratioScore(8000, summary.uploadSpeed)
        );
    }

    public int scoreStreaming(TestSummary summary) {
        return combineScores(
                percentOf(200_000_000.0, summary.downloadSpeed),
                ratioScore(125_000, summary.latency),
                null
        );
    }
}
