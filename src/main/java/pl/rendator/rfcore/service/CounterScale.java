/*
 * Picks a display scale for a megabyte value and turns the value into a 0–999 count that goes with
 * that scale's icon.
 */
package pl.rendator.rfcore.service;

import pl.rendator.rendator.R;

/**
 * Scales of the block counter, each with a threshold, a multiplier and an icon
 */
public enum CounterScale {
    COUNTER_100M(100, 1, R.drawable.counter_100m),
    COUNTER_10M(10, 10, R.drawable.counter_10m),
    COUNTER_1M(1, 100, R.drawable.counter_1m),
    COUNTER_100K(.1, 1000, R.drawable.counter_100k),
    COUNTER_10K(.01, 10000, R.drawable.counter_10k),
    COUNTER_1K(0, 100000, R.drawable.counter_1k);

    private final double threshold;
    private final int multiplier;
    private final int iconRes;

    CounterScale(double threshold, int multiplier, int iconRes) {
        this.threshold = threshold;
        this.multiplier = multiplier;
        this.iconRes = iconRes;
    }

    /**
     * Constants are scanned in declaration order, largest threshold first, and the first whose
     * threshold is at most mb wins, so 3.7 picks COUNTER_1M. Negative input matches none and falls
     * back to COUNTER_1K.
     */
    public static CounterScale forValue(double mb) {
        for (CounterScale p : values()) {
            if (p.threshold <= mb)
                return p;
        }

        return COUNTER_1K;
    }

    private int clamp(int v) {
        if (v > 999) {
            return 999;
        }

        return Math.max(v, 0);
    }

    public int toCount(double mb) {
        // Example: 3.7 on COUNTER_1M gives round(370) = 370, while 2000 on COUNTER_100M is clamped
        // to 999.
        return clamp((int) Math.round(mb * multiplier));
    }

    public int getIconRes() {
        return iconRes;
    }
}
