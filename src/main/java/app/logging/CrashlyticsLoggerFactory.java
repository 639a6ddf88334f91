/*
 * Dagger factory for CrashlyticsLogger. get() pulls a Context and an AndroidLogger from its two
 * providers and passes them to newInstance, which only calls the constructor. Any caching is up to
 * whoever wraps this factory.
 */
package app.logging;

import android.content.Context;

import app.logging.android.AndroidLogger;

public final class CrashlyticsLoggerFactory implements dagger.internal.Factory<CrashlyticsLogger> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AndroidLogger> configProvider;

  public CrashlyticsLoggerFactory(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AndroidLogger> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public CrashlyticsLogger get() {
    // Both providers are queried on every call, and no instance is kept here.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static CrashlyticsLoggerFactory create(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AndroidLogger> configProvider) {
    return new CrashlyticsLoggerFactory(contextProvider, configProvider);
  }

  /**
   * Static path for callers that already hold both dependencies.
   */
  public static CrashlyticsLogger newInstance(Context context, AndroidLogger logger) {
    return new CrashlyticsLogger(context, logger);
  }
}
