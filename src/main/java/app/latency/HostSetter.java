/*
 * Adds a host setter to the transfer test settings and metrics contract.
 */
package app.latency;

public interface HostSetter extends TestMetrics {
    void setHost(String host);
}
