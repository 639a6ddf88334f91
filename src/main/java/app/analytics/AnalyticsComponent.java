/*
 * Marks the analytics graph as a LoggerProvider and adds no members of its own.
 */
package app.analytics;

import app.telemetry.logging.LoggerProvider;

public interface AnalyticsComponent extends LoggerProvider {
}
