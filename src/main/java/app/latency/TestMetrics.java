package app.latency;

/**
 * Settings and live counters for a multi-threaded transfer test; a zero limit disables that stop
 * criterion.
 */
public interface TestMetrics extends TargetSettings {

    int getBufferSize();

    void setBufferSize(int bufferSize);

    void setWarmupTime(int warmupTime);

    void setTransferTime(int transferTime);

    void setWarmupBytes(int warmupBytes);

    void setThreadCount(int threadCount);

    void setTransferLimit(int limitBytes);

    int getElapsedMs();

    /**
     * @return number of bytes transferred during warmup
     */
    int getBytes();

    int getTotalBytes();

    long[] getHistogram();

    /**
     * @return currently running test speed
     */
    int getSpeed();

    /**
     * @return the time of the last histogram event
     */
    int getLastTime();

    /**
     * @return current histogram position
     */
    int getCurrentIndex();

    /**
     * @return config object
     */
    FrameStats getConfig();

    void setSendBufferSize(int sendBufferSize);

}
