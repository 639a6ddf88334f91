/*
 * Marks the logging graph as a LoggerProvider and adds no members.
 */
package app.logging;

import app.log.LoggerProvider;

public interface LoggerComponent extends LoggerProvider {
}
