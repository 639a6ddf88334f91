package app.latency;

import android.util.Pair;

import java.util.List;

/**
 * Interface declaring the methods used to get values from an object.
 *
 */
public interface ResultsReport extends TargetSettings {

    /**
     * Read-side view of latency results, including the ping values and the timestamp and rtt
     * pairs.
     */
    long[] getPingValues();

    int getMinRtt();

    void setMinRtt(int rtt);

    double getRatio();

    List<Pair<Long, Long>> getPairs();

    void setElapsedTime(long elapsedTime);

    long getDurationMs();

    long getTimestamp();

    void setPingCount(int pingCount);

    int getSampleCount();

    void setRepeatCount(int repeatCount);

    int getRepeatCount();

    double getAverageRtt();

    int getWarmupCount();

    int getBufferCount();

    int getMaxSpeed();

}
