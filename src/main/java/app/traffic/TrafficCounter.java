package app.traffic;

/**
 * Device and per-uid byte counters.
 */
public interface TrafficCounter {
    long getUidTxBytes(int uid);

    long getUidRxBytes(int uid);

    long getMobileRxBytes();

    long getMobileTxBytes();

    long getTotalRxBytes();

    long getTotalTxBytes();

    long getWifiRxBytes();

    long getWifiTxBytes();
}
