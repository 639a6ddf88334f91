/*
 * Single-method source of a Logger for code that needs one.
 */
package app.log;

public interface LoggerProvider {

    Logger getLogger();
}
