/*
 * Measures network throughput by polling a TrafficCounter once a second on the main looper's
 * Handler. Each sample compares the new receive and transmit byte totals with the previous ones,
 * divides by whole elapsed seconds to get bytes per second, and stores the totals and rates in
 * fields shared with the getters. The constructor schedules the first sample, and sampleTask
 * reschedules itself before notifying, so polling continues from construction on.
 */
package app.traffic;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class SpeedMonitor implements TrafficMonitor {

    private TrafficMonitorListener listener;

    private final TrafficCounter counters;

    private long lastRxTotal;
    private long lastTxTotal;

    private long rxRate;
    private long txRate;

    private long lastSampleTime;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            boolean updated = SpeedMonitor.this.sample(SpeedMonitor.this.counters);
            SpeedMonitor.this.scheduleSample();
            // The listener hears of a sample only when a rate or total changed.
            if (updated && SpeedMonitor.this.listener != null) {
                SpeedMonitor.this.listener.onSpeedUpdated(SpeedMonitor.this);
            }
        }
    };

    public SpeedMonitor(TrafficCounter counters) {
        this.counters = counters;
        this.scheduleSample();
    }

    /**
     * For example, 5,000,000 bytes over 2 seconds gives 2,500,000; zero or negative bytes, or zero
     * seconds, give 0.
     */
    private long rate(long sampledBytes, long deltaInSeconds) {
        if (sampledBytes > 0 && deltaInSeconds > 0) {
            return sampledBytes / deltaInSeconds;
        } else {
            return 0;
        }
    }

    private long nonNegative(long negative) {
        return negative < 0 ? 0 : negative;
    }

    private void scheduleSample() {
        this.handler.postDelayed(this.sampleTask, 1000);
    }

    private synchronized boolean sample(TrafficCounter counters) {
        final long lastSampledTx = this.lastTxTotal;
        final long lastSampledRx = this.lastRxTotal;
        final long lastSampleTime = this.lastSampleTime;
        final long lastRxRate = this.rxRate;
        final long lastTxRate = this.txRate;

        final long sampleTime = new Date().getTime();
        // Milliseconds are cut to whole seconds, so a gap under 1000 ms makes delta 0 and both
        // rates 0. On the first sample lastSampleTime is 0, so delta is the seconds since the
        // epoch and the first rates are near 0.
        final long deltaInSeconds = (sampleTime - lastSampleTime) / 1000;
        this.lastSampleTime = sampleTime;

        this.lastRxTotal = counters.getTotalRxBytes();
        this.lastTxTotal = counters.getTotalTxBytes();

        this.rxRate = nonNegative(rate(this.lastRxTotal - lastSampledRx, deltaInSeconds));
        this.txRate = nonNegative(rate(this.lastTxTotal - lastSampledTx, deltaInSeconds));

        // Report a change if any rate or total differs from the last sample.
        return this.rxRate != lastRxRate
                || this.txRate != lastTxRate
                || (this.lastTxTotal != lastSampledTx)
                || (this.lastRxTotal != lastSampledRx);
    }

    @Override
    public void setListener(TrafficMonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public long getRxRate() {
        return this.rxRate;
    }

    @Override
    public long getTxRate() {
        return this.txRate;
    }
}
