/*
 * Single-method source of a Logger instance.
 */
package app.telemetry.logging;

public interface LoggerProvider {
    Logger getLogger();
}
