/*
 * Lazily creates one SpeedMonitor and one TrafficStatsReader and keeps them in static fields, so
 * every provider instance returns the same objects.
 */
package app.traffic;

public class TrafficMonitorProvider {

    private static TrafficMonitor monitor;
    private static TrafficCounter counters;

    private TrafficMonitor createMonitor() {
        return new SpeedMonitor(this.getCounters());
    }

    private TrafficCounter createCounters() {
        return new TrafficStatsReader();
    }

    public synchronized TrafficMonitor getMonitor() {
        if (monitor == null) {
            // Creating the monitor starts its one-second polling, and the monitor reads the shared
            // counters.
            monitor = createMonitor();
        }
        return monitor;
    }

    public synchronized TrafficCounter getCounters() {
        if (counters == null) {
            counters = createCounters();
        }
        return counters;
    }
}
