/*
 * Read-only view of receive and transmit byte rates with a change callback.
 */
package app.traffic;

public interface TrafficMonitor {
    void setListener(TrafficMonitorListener listener);
    long getRxRate();
    long getTxRate();

    public interface TrafficMonitorListener {
        void onSpeedUpdated(TrafficMonitor trafficMonitor);
    }
}
