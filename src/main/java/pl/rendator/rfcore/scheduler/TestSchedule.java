/*
 * Holds the immutable settings for a repeated test loop: the pause between runs, an optional cap
 * on the number of runs, an optional minimum distance moved between runs, and the test type and
 * parameters. Instances are made only through Builder. Builder starts from defaults or copies an
 * existing schedule, and it clamps the interval and the distance on build.
 */
package pl.rendator.rfcore.scheduler;

import pl.rendator.rfcore.parse.check.template.creator.TestParams;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class TestSchedule {

    /**
     * Milliseconds between one run finishing and the next starting; build makes this at least
     * 15,000.
     */
    public final long interval;
    /**
     * Number of runs still allowed, including the next one; TestScheduler enforces it only when
     * maxCountEnabled is set.
     */
    public final int maxCount;
    public final boolean maxCountEnabled;
    /**
     * Metres the device must move from the last tested location before the next run; build makes
     * this at least 1.
     */
    public final int minDistance;
    public final boolean minDistanceEnabled;
    public final TestType testType;
    public final TestParams testParams;

    private TestSchedule(long interval, int maxCount, boolean maxCountEnabled, int minDistance,
                         boolean minDistanceEnabled, TestType testType, TestParams testParams) {
        this.interval = interval;
        this.maxCount = maxCount;
        this.maxCountEnabled = maxCountEnabled;
        this.minDistance = minDistance;
        this.minDistanceEnabled = minDistanceEnabled;
        this.testType = testType;
        this.testParams = testParams;
    }

    @Override
    public String toString() {
        return "TestSchedule{" +
                "interval=" + interval +
                ", maxCount=" + maxCount +
                ", maxCountEnabled=" + maxCountEnabled +
                ", minDistance=" + minDistance +
                ", minDistanceEnabled=" + minDistanceEnabled +
                ", testType=" + testType +
                ", testParams=" + testParams +
                '}';
    }

    /**
     * Defaults are a 5-minute interval (300,000 ms), 100 runs, 100 m, both limits off, and PING as
     * the test type.
     */
    public static class Builder {
        private static final int MIN_TEST_DISTANCE_M = 1;
        private static final int DEFAULT_TEST_MIN_DISTANCE_M = 100;
        private static final int DEFAULT_TEST_COUNT = 100;
        private static final long DEFAULT_TEST_INTERVAL_MS = 5 * 60 * 1000;
        private static final long MIN_TEST_INTERVAL_MS = 15 * 1000;
        private long interval = DEFAULT_TEST_INTERVAL_MS;
        private int maxCount = DEFAULT_TEST_COUNT;
        private boolean maxCountEnabled = false;
        private int minDistance = DEFAULT_TEST_MIN_DISTANCE_M;
        private boolean minDistanceEnabled = false;
        private TestType testType = TestType.PING;
        private TestParams testParams;
        private boolean pingOnly = false;

        public Builder() {
        }

        /**
         * Copies every field of schedule; a null schedule leaves the defaults in place.
         */
        public Builder(TestSchedule schedule) {
            if (schedule == null) {
                return;
            }
            this.interval = schedule.interval;
            this.maxCount = schedule.maxCount;
            this.maxCountEnabled = schedule.maxCountEnabled;
            this.minDistance = schedule.minDistance;
            this.minDistanceEnabled = schedule.minDistanceEnabled;
            this.testType = schedule.testType;
            this.testParams = schedule.testParams;
        }

        /**
         * Clamping happens only here, so the getters return the raw values. Example:
         * setInterval(5000) followed by build gives an interval of 15,000, and setMinDistance(0)
         * gives a minDistance of 1.
         */
        public TestSchedule build() {
            return new TestSchedule(
                    Math.max(MIN_TEST_INTERVAL_MS, interval),
                    maxCount,
                    maxCountEnabled,
                    Math.max(MIN_TEST_DISTANCE_M, minDistance),
                    minDistanceEnabled,
                    testType,
                    testParams
            );
        }

        public long getInterval() {
            return interval;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public int getMinDistance() {
            return minDistance;
        }

        public TestType getTestType() {
            return testType;
        }

        public boolean isMaxCountEnabled() {
            return maxCountEnabled;
        }

        public boolean isMinDistanceEnabled() {
            return minDistanceEnabled;
        }

        public boolean isPingOnly() {
            return pingOnly;
        }

        /**
         * Takes milliseconds; values below 15,000 are raised at build time.
         */
        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Also turns the count limit on, so call setMaxCountEnabled(false) afterwards to keep a
         * value without enforcing it.
         */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            this.maxCountEnabled = true;
            return this;
        }

        public Builder setMaxCountEnabled(boolean maxCountEnabled) {
            this.maxCountEnabled = maxCountEnabled;
            return this;
        }

        /**
         * Also turns the distance limit on, in the same way as setMaxCount.
         */
        public Builder setMinDistance(int minDistance) {
            this.minDistance = minDistance;
            this.minDistanceEnabled = true;
            return this;
        }

        public Builder setMinDistanceEnabled(boolean minDistanceEnabled) {
            this.minDistanceEnabled = minDistanceEnabled;
            return this;
        }

        public Builder setPingOnly(boolean pingOnly) {
            this.pingOnly = pingOnly;
            return this;
        }

        public Builder setTestParams(TestParams testParams) {
            this.testParams = testParams;
            return this;
        }

        public Builder setTestType(TestType testType) {
            this.testType = testType;
            return this;
        }
    }
}
