/*
 * TrafficCounter over android.net.TrafficStats; most methods return its values directly, and Wi-Fi
 * counts are derived.
 */
package app.traffic;

import android.net.TrafficStats;

public class TrafficStatsReader implements TrafficCounter {

    @Override
    public long getUidTxBytes(int this_uid) {
        return TrafficStats.getUidTxBytes(this_uid);
    }

    @Override
    public long getUidRxBytes(int this_uid) {
        return TrafficStats.getUidRxBytes(this_uid);
    }

    @Override
    public long getMobileRxBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getWifiTxBytes() {
        // Everything that is not mobile is counted as Wi-Fi: a total of 10,000 bytes with 4,000 on
        // mobile gives 6,000.
        return this.getTotalTxBytes() - this.getMobileTxBytes();
    }

    @Override
    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getMobileTxBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    public long getWifiRxBytes() {
        // The same subtraction as getWifiTxBytes, applied to received bytes.
        return this.getTotalRxBytes() - this.getMobileRxBytes();
    }
}
