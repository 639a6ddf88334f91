/*
 * Read access to ping results: per-ping values, threshold counts, RTT minimum, maximum and
 * standard deviation, sent and received counts, a ratio and time/value pairs, plus setters for run
 * parameters.
 */
package app.latency;

import android.util.Pair;

import java.util.List;

/**
 * Interface declaring the methods used to get values from an object.
 *
 */
public interface ResultsReport extends TargetSettings {

    long[] getPingValues();

    int getThreshold150ms();

    void setMinRtt(int rtt);

    double getRatio();

    List<Pair<Long, Long>> getPairs();

    void setElapsedTime(long elapsedTime);

    long getRttMin();

    long getRttMax();

    void setPingCount(int pingCount);

    int getReceived();

    void setRepeatCount(int repeatCount);

    int getThreshold30ms();

    double getRttStdDev();

    int getSent();

    int getThreshold200ms();

    int getThreshold50ms();

}
