/*
 * Snapshot of network traffic made of four byte counters (total and mobile, receive and transmit)
 * and two transfer rates. Each reading is wrapped in a labeled BitRateValue with a unit. fromStats
 * copies the counters from a TrafficCounter and the rates from a TrafficMonitor and stamps the
 * snapshot with the wall-clock time. createEmpty yields the same labeled values with no readings
 * and a timestamp of zero.
 */
package pl.rendator.rfcore.signal;

import java.util.Date;

import app.traffic.TrafficCounter;
import app.traffic.TrafficMonitor;

import pl.rendator.rfcore.signal.value.BitRateValue;

public class NetworkTraffic {
    /**
     * Epoch milliseconds of the reading; stays 0 for empty snapshots and has no accessor in this
     * class.
     */
    private long timestamp;

    private final BitRateValue totalRx;
    private final BitRateValue totalTx;
    private final BitRateValue mobileRx;
    private final BitRateValue mobileTx;
    private final BitRateValue speedTx;
    private final BitRateValue speedRx;

    /**
     * Counters carry the unit label "Mb" and rates carry "Mbps".
     */
    private NetworkTraffic() {
        this.totalRx = new BitRateValue("Total Rx", "Mb");
        this.totalTx = new BitRateValue("Total Tx", "Mb");
        this.mobileRx = new BitRateValue("Mobile Rx", "Mb");
        this.mobileTx = new BitRateValue("Mobile Tx", "Mb");
        this.speedTx = new BitRateValue("Speed Tx", "Mbps");
        this.speedRx = new BitRateValue("Speed Rx", "Mbps");
    }

    public static NetworkTraffic createEmpty() {
        return new NetworkTraffic();
    }

    public static NetworkTraffic fromStats(TrafficCounter c, TrafficMonitor t) {
        NetworkTraffic stats = createEmpty();
        // The timestamp is taken before the counters are read.
        stats.timestamp = new Date().getTime();
        stats.totalRx.setRawValue(c.getTotalRxBytes());
        stats.totalTx.setRawValue(c.getTotalTxBytes());
        stats.mobileRx.setRawValue(c.getMobileRxBytes());
        stats.mobileTx.setRawValue(c.getMobileTxBytes());
        // Both rates are read from the monitor, not computed from the counters.
        stats.speedTx.setRawValue(t.getTxRate());
        stats.speedRx.setRawValue(t.getRxRate());
        return stats;
    }

    public BitRateValue getMobileRx() {
        return mobileRx;
    }

    public BitRateValue getSpeedRx() {
        return speedRx;
    }

    public BitRateValue getTotalRx() {
        return totalRx;
    }

    public BitRateValue getMobileTx() {
        return mobileTx;
    }

    public BitRateValue getSpeedTx() {
        return speedTx;
    }

    public BitRateValue getTotalTx() {
        return totalTx;
    }

    @Override
    public String toString() {
        // Emits Total Rx, Total Tx, Mobile Rx, Mobile Tx, Speed Tx and Speed Rx in that order,
        // then a newline.
        return "" + totalRx + totalTx + mobileRx + mobileTx + speedTx + speedRx + "\n";
    }
}
