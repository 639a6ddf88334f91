/*
 * Holds the settings, run state and results of a latency test built on AsyncTest. Setters fill the
 * target, port, counts and intervals that isReady checks. markRunning zeroes counters and records
 * the start time, which getProgress and isTimeLimitExceeded compare with the limit.
 * computeStatistics takes raw pairs whose second value is a latency, keeps the nonzero ones in
 * ascending order, and derives minimum, cut-off maximum, mean, standard deviation and threshold
 * shares from the lowest percentile of them.
 */
package app.latency;

import android.util.Pair;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LatencyMeasurement extends AsyncTest implements ResultsReport, RatioProvider {

    public static final String TAG = LatencyMeasurement.class.getSimpleName();

    protected String url = "";

    protected int port = 0;

    /**
     * Share of sorted samples used for statistics: 90 keeps the lowest ninety percent, and isReady
     * rejects values outside 0 to 100.
     */
    private double percentile = 90.0;

    protected int pingCount = 0;

    private long minLatency = 0;

    private long maxLatency = 0;

    protected double meanLatency = 0.0;

    private double stdDev = 0;

    /**
     * Rounded percentages of the kept samples at or below each threshold, set only by
     * computeStatistics.
     */
    private int within50Percent;

    private int within150Percent;

    private int within30Percent;

    private int within200Percent;

    /**
     * Set by setMinRtt; sleepUntil sleeps for what remains of it, and isReady requires it to be
     * nonzero.
     */
    private int pingIntervalNanos = 0;

    /**
     * The list last passed to computeStatistics, zero latencies included, as returned by getPairs.
     */
    private List<Pair<Long, Long>> samples;

    private long timeLimitNanos = 0;

    protected int sampleIntervalMs = 0;

    protected int bytesTransferred = 0;

    protected int recordCount = 0;

    protected String hostName;

    /**
     * Zero until markRunning, which keeps the time share in getProgress at zero before a run.
     */
    private long startTime = 0L;

    private boolean finished = false;

    /**
     * Drops pairs with a zero second value and sorts the rest ascending by it. Collections.sort is
     * stable, so equal latencies keep their input order; for example 5, 0, 3 gives 3, 5.
     */
    private List<Pair<Long, Long>> filterAndSort(List<Pair<Long, Long>> raw) {

        List<Pair<Long, Long>> filtered = new ArrayList<>();

        for (Pair<Long, Long> sample : raw) {
            if (sample.second != 0) {
                filtered.add(sample);
            }
        }

        Comparator<Pair<Long, Long>> comparator =
                (pair, other) -> {
                    long v1 = pair.second;
                    long v2 = other.second;
                    return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
                };

        Collections.
                sort(filtered, comparator);
        return filtered;
    }

    /**
     * Clearing the flag first makes hasResults and isSuccessful report false once markDone runs.
     */
    protected void clearResults() {
        this.finished = false;
        markDone();
    }

    protected void computeStatistics(List<Pair<Long, Long>> raw) {

        // Stored before any early return, so getPairs reflects this call even when no statistics
        // follow.
        this.samples = raw;

        // With no received records, every earlier result and the finished flag stay as they were;
        // the same holds below when no latency is nonzero.
        if (recordCount <= 0) {
            return;
        }

        List<Pair<Long, Long>> filtered = filterAndSort(raw);

        int sampleCount = filtered.size();
        {
            if (sampleCount <= 0) {
                return;
            }

            this.finished = true;

            double ratio = percentile / 100.0;
            double sampleD = sampleCount;
            // Ceiling keeps at least one sample: 10 samples give ceil(9.0) = 9, and 1 sample gives
            // ceil(0.9) = 1.
            int percentileCount = (int) Math.ceil(ratio * sampleD);

            if (sampleCount <= 0) {
                return;
            }

            int over30Count = 0;
            int over50Count = 0;
            int over200Count = 0;
            int over150Count = 0;

            this.meanLatency = 0.0;

            // Only the lowest percentileCount latencies feed the sum and the nested counts. A
            // value at or below 30000000 therefore also counts for 50000000, 150000000 and
            // 200000000.
            for (Pair<Long, Long> sample : filtered.subList(0, percentileCount)) {
                long value = sample.second;
                this.meanLatency += (double) value;
                if (value <= 200000000L) {
                    ++over200Count;
                    if (value <= 150000000L) {
                        ++over150Count;
                        if (value <= 50000000L) {
                            ++over50Count;
                            if (value <= 30000000L) {
                                ++over30Count;
                            }
                        }
                    }
                }
            }

            // Sorted order puts the smallest latency at index 0; the maximum is the last kept
            // sample, not the largest overall.
            this.minLatency = filtered.get(0).second;
            this.maxLatency = filtered.get(percentileCount - 1).second;

            {
                // For example, 3 of 9 kept samples at or below 30000000 give 33.33, rounded to 33.
                double round = ((double) over30Count) * 100.0 / ((double) percentileCount);
                this.within30Percent = (int) Math.round(round);
            }

            {
                double round = ((double) over50Count) * 100.0 / ((double) percentileCount);
                this.within50Percent = (int) Math.round(round);
            }
            {
                double round = ((double) over150Count) * 100.0 / ((double) percentileCount);
                this.within150Percent = (int) Math.round(round);
            }

            double count = ((double) over200Count) * 100.0 / ((double) percentileCount);

            this.within200Percent = (int) Math.round(count);

            // The sum over the samples up to the percentile is divided by their count.
            this.meanLatency = this.meanLatency / ((double) percentileCount);

            AppLog.debug(TAG, String.format("Average: %.2f", meanLatency));

            this.stdDev = 0.0;

            // Sample deviation with n - 1: latencies 2 and 4 have mean 3 and squared deviations
            // summing to 2, so stdDev is sqrt(2), about 1.41. A single kept sample skips the loop
            // and leaves 0.
            if (percentileCount - 1 > 0) {
                for (Pair<Long, Long> sample : filtered.subList(0, percentileCount)) {
                    this.stdDev +=
                            Math.pow((((double) sample.second) - this.meanLatency), 2.0);
                }
                this.stdDev = Math.sqrt((this.stdDev / (double) (percentileCount - 1)));
            }

            AppLog.debug(TAG, String.format("Stddev: %.2f", this.stdDev));
        }
    }


    public boolean hasResults() {
        return this.finished;
    }

    /**
     * Without a limit this is always false; otherwise it compares the nanoseconds since
     * markRunning with the limit.
     */
    public boolean isTimeLimitExceeded() {
        return this.timeLimitNanos > 0 &&
                (System.nanoTime() - this.startTime) > this.timeLimitNanos;
    }

    @Override
    public void setElapsedTime(long micros) {
        // Stores the microseconds times 1000, in nanoseconds; for example, 5 us gives 5000.
        this.timeLimitNanos = micros * 1000L;
    }

    @Override
    public void setPingCount(int value) {
        this.pingCount = value;
    }

    @Override
    public long getRttMin() {
        return this.minLatency;
    }

    @Override
    public void setRepeatCount(int current) {
        // Integer division truncates: 2500 gives 2, and anything under 1000 gives 0, which makes
        // isReady fail.
        this.sampleIntervalMs = current / 1000;
    }

    @Override
    public int getThreshold30ms() {
        return this.within30Percent;
    }

    @Override
    public void setTarget(String target) {
        this.url = target;
    }

    @Override
    public List<Pair<Long, Long>> getPairs() {
        return this.samples;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    protected void sleepUntil(long l) {
        // The value is never below 20000000. For example, a pingIntervalNanos of 25000000 and l of
        // 1000000 give 24000000, which leads to sleepFor(24, 0).
        long max = Math.max(pingIntervalNanos - l, 20L * 1000L * 1000L);
        double divisor =  (double) (max / 1000000L);
        long floor = (long) Math.floor(divisor);
        // The sub-millisecond remainder goes to the nanos argument, so 24500000 splits into 24 ms
        // and 500000 ns.
        int modulo = (int) max % 1000000;
        sleepFor(floor, modulo);
    }

    /**
     * An interrupt ends the sleep early and is handed to reportError instead of propagating.
     */
    protected void sleepFor(long millis, int nanos) {
        try {
            Thread.sleep(millis, nanos);
        } catch (InterruptedException e) {
            reportError("Sleep interrupted", e);
        }
    }

    @Override
    public long getRttMax() {
        return this.maxLatency;
    }

    @Override
    public int getReceived() {
        return this.recordCount;
    }

    @Override
    public void execute() {
        run();
    }

    @Override
    public double getRttStdDev() {
        return this.stdDev;
    }

    @Override
    public double getRatio() {
        return this.meanLatency;
    }

    /**
     * Takes the larger of the time fraction and bytesTransferred/pingCount, capped at 100. For
     * example, 0.3 and 0.5 give 50. A pingCount of 0 makes the byte ratio infinite, which gives
     * 100.
     */
    @Override
    public int getProgress() {
        double timeProgress = 0.0;
        if (this.startTime > 0) {
            if (this.timeLimitNanos > 0) {
                double elapsed = (double) (System.nanoTime() - this.startTime);
                double limit = (double) this.timeLimitNanos;
                timeProgress = elapsed / limit;
            }
        }

        double bytes = (double) this.bytesTransferred;
        double size = (double) this.pingCount;
        double ratio = bytes / size;

        if (timeProgress > ratio) {
            ratio = timeProgress;
        }

        if (ratio > 1.0) {
            ratio = 1.0;
        }

        // The cast truncates, so 0.999 gives 99 and only a full ratio gives 100.
        return (int) (ratio * 100.0);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void finish() {
    }

    @Override
    public int getSent() {
        return this.bytesTransferred;
    }

    /**
     * Needs a nonempty target and a nonzero port and pingCount. It also needs sampleIntervalMs
     * from setRepeatCount, pingIntervalNanos from setMinRtt, and a percentile from 0 to 100
     * inclusive.
     */
    @Override
    public boolean isReady() {
        if (this.url == null || this.url.isEmpty() || port == 0) {
            return false;
        }

        if (pingCount == 0) {
            return false;
        }

        if (sampleIntervalMs == 0) {
            return false;
        }

        if (pingIntervalNanos == 0) {
            return false;
        }

        return !(percentile < 0.0) && !(percentile > 100.0);
    }

    @Override
    public int getThreshold200ms() {
        return this.within200Percent;
    }

    /**
     * Counters are zeroed before the parent's state change and the start is taken after it, so
     * progress and the time limit count from here.
     */
    @Override
    protected synchronized void markRunning() {
        this.bytesTransferred = 0;
        this.recordCount = 0;

        super.markRunning();
        this.startTime = System.nanoTime();
    }

    @Override
    public int getThreshold50ms() {
        return this.within50Percent;
    }

    @Override
    public boolean isSuccessful() {
        return hasResults();
    }

    @Override
    public int getThreshold150ms() {
        return this.within150Percent;
    }

    @Override
    public void setMinRtt(int value) {
        // Stores the microseconds times 1000 in pingIntervalNanos.
        pingIntervalNanos = value * 1000;
    }
}
