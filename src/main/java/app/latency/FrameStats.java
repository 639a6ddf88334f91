/*
 * Reduces an array of per-item times to per-chunk sums by walking the data in chunks of ten, with
 * one item skipped after each chunk. It records a timestamped sample for each complete chunk,
 * counts the chunks above six nested thresholds and tracks the largest and smallest sums. Each
 * computeStats call replaces all the results, and the getters return zeros and a null list until
 * it runs.
 */
package app.latency;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sums the input values in chunks of ten, records one sample per chunk at one second steps, and computes the
 * percentage of chunks above fixed thresholds together with the largest and smallest chunk sums.
 */
public class FrameStats {
    /**
     * Scales num by one million over denom and returns 0 when denom is zero; e.g. denom 2000 and
     * num 5 give 5 * 500 = 2500.
     */
    public static int ratioMicros(long denom, long num) {
        return (int) (denom == 0 ? 0 : num * (1000000d / denom));
    }

    /**
     * Rounded percentages of complete chunks whose sum exceeds the value in each field name.
     */
    private int pctOver8000;
    private int pctOver125000;
    private int pctOver187500;
    private int pctOver250000;
    private int pctOver750000;
    private int pctOver2250000;
    private int maxChunkTime;
    /**
     * Holds the smallest chunk sum, taken from minTime in computeStats.
     */
    private int lastChunkTime;
    /**
     * One pair per complete chunk: the timestamp in milliseconds, then the chunk sum.
     */
    private List<Pair<Long, Long>> samples;

    public List<Pair<Long, Long>> getSamples() {
        return samples;
    }

    public int getMaxChunkTime() {
        return maxChunkTime;
    }

    public int getLastChunkTime() {
        return lastChunkTime;
    }

    public int getPctOver2250000() {
        return pctOver2250000;
    }

    public int getPctOver125000() {
        return pctOver125000;
    }

    public int getPctOver187500() {
        return pctOver187500;
    }

    public int getPctOver250000() {
        return pctOver250000;
    }

    public int getPctOver8000() {
        return pctOver8000;
    }

    public int getPctOver750000() {
        return pctOver750000;
    }

    public void computeStats(Date date, int itemCount, long[] data) {
        // The first sample is stamped with the given date, or with the current time when date is
        // null.
        long currentTime = (date == null ? new Date() : date).getTime();
        int itemsPerChunk = 10;

        long timeIncMillis = 1000L;
        // Sets only the initial list capacity: ceil(25 / 10.0) = 3, yet 25 items give two complete
        // chunks because of the skipped items.
        int sampleCount = (int) Math.ceil(itemCount / (double) itemsPerChunk);

        samples = new ArrayList<Pair<Long, Long>>(sampleCount);
        int i = 0;
        int count = 0;

        //number of chunks whose sum exceeds these thresholds
        int chunkOver8000 = 0;
        int chunkOver125000 = 0;
        int chunkOver187500 = 0;
        int chunkOver250000 = 0;
        int chunkOver750000 = 0;
        int chunkOver2250000 = 0;

        long maxTime = 0;  //largest chunk sum
        long minTime = 0;  //smallest chunk sum

        // Chunk k covers indices 11k to 11k+9; with itemCount 25, indices 0-9 and 11-20 form
        // chunks, and 22-25 are too few for a third.
        while (i <= itemCount) {
            int j;
            long chunkTime = 0;
            for (j = 0; j < itemsPerChunk && i <= itemCount; j++, i++) {
                chunkTime += data[i];
            }
            // A trailing partial chunk is dropped rather than sampled or counted.
            if (j < itemsPerChunk) {
                break;
            }
            count++;
            samples.add(new Pair<Long, Long>(currentTime, chunkTime));

            // Count the chunks above each threshold.
            if (chunkTime > 8000L) {
                // The thresholds nest, so a chunk over 2250000 is counted in all six counters, and
                // each counter is never larger than the one before it.
                chunkOver8000++;

                if (chunkTime > 125000L) {
                    chunkOver125000++;

                    if (chunkTime > 187500L) {
                        chunkOver187500++;

                        if (chunkTime > 250000L) {
                            chunkOver250000++;
                            if (chunkTime > 750000L) {
                                chunkOver750000++;
                                if (chunkTime > 2250000L) {
                                    chunkOver2250000++;
                                }
                            }
                        }
                    }
                }
            }

            // Track the largest and the smallest chunk sum.
            if (count == 1) {
                // The first chunk seeds both extremes, so the minimum is not stuck at its initial
                // 0.
                maxTime = minTime = chunkTime;
            } else {
                if (chunkTime > maxTime)
                    maxTime = chunkTime;
                if (chunkTime < minTime)
                    minTime = chunkTime;
            }
            currentTime += timeIncMillis;
            // one item is skipped between chunks
            i++;
        }

        // With no complete chunk the divisor becomes 1, so every percentage is 0 instead of a
        // division by zero.
        int totalChunks = count == 0 ? 1 : count;

        // Percentage of chunks above each threshold.
        pctOver8000 = (int) Math.round(chunkOver8000 * (double) 100 / totalChunks);
        // e.g. 3 of 7 chunks gives 300 / 7 = 42.86, which rounds to 43.
        pctOver125000 = (int) Math.round(chunkOver125000 * (double) 100 / totalChunks);
        pctOver187500 = (int) Math.round(chunkOver187500 * (double) 100 / totalChunks);
        pctOver250000 = (int) Math.round(chunkOver250000 * (double) 100 / totalChunks);
        pctOver750000 = (int) Math.round(chunkOver750000 * (double) 100 / totalChunks);
        pctOver2250000 = (int) Math.round(chunkOver2250000 * (double) 100 / totalChunks);

        // A denom of one million makes the factor 1.0, so these store the int value of the largest
        // and smallest sums.
        maxChunkTime = ratioMicros(1000000L, maxTime);
        lastChunkTime = ratioMicros(1000000L, minTime);
    }
}
