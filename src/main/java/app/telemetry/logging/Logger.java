/*
 * Three-level logging contract taking plain message strings: debug, info and error.
 */
package app.telemetry.logging;

public interface Logger {
    void debug(String message);
    void info(String message);
    void error(String message);
}
