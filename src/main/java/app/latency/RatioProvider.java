/*
 * Named task that also exposes a single double-valued ratio result.
 */
package app.latency;

public interface RatioProvider extends NamedTask {
    double getRatio();
}
