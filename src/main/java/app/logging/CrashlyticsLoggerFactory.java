package app.logging;

import android.content.Context;

import app.logging.android.AndroidLogger;

/**
 * Provider for the Crashlytics logger that resolves the context and the wrapped logger when get is
 * called.
 */
public final class CrashlyticsLoggerFactory implements f.a.c_2<CrashlyticsLogger> {
  private final h.a.a<Context> contextProvider;

  private final h.a.a<AndroidLogger> configProvider;

  public CrashlyticsLoggerFactory(
      h.a.a<Context> contextProvider, h.a.a<AndroidLogger> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public CrashlyticsLogger get() {
    // Takes fresh values from both providers on each call; any caching is done by whoever wraps
    // this factory.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static CrashlyticsLoggerFactory create(
      h.a.a<Context> contextProvider, h.a.a<AndroidLogger> configProvider) {
    return new CrashlyticsLoggerFactory(contextProvider, configProvider);
  }

  public static CrashlyticsLogger newInstance(Context context, AndroidLogger logger) {
    return new CrashlyticsLogger(context, logger);
  }
}
