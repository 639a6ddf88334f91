package app.logging;

import android.content.Context;

import app.AppModule;
import app.ContextFactory;
import app.log.Logger;
import app.logging.android.AndroidLogger;
import app.logging.android.AndroidLoggerProvider;
import f.a.e_2;

/**
 * Builds logger components whose logger is one Crashlytics logger shared by every call.
 */
public final class LoggerComponentFactory {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {}

    public LoggerComponent build() {
      e_2.a(module, AppModule.class);
      return new LoggerComponentImpl(module);
    }

    public Builder setModule(AppModule module) {
      this.module = e_2.b(module);
      return this;
    }
  }

  private static final class LoggerComponentImpl implements LoggerComponent {
    private h.a.a<Context> contextProvider;

    private h.a.a<AndroidLogger> configProvider;

    private h.a.a<CrashlyticsLogger> loggerProvider;

    private final LoggerComponentImpl self = this;

    private LoggerComponentImpl(AppModule module) {
      initialize(module);
    }

    private void initialize(final AppModule module) {

      // The providers are wired in dependency order, because the logger factory needs the context
      // and Android logger providers.
      this.contextProvider = ContextFactory.create(module);

      this.configProvider = f.a.b_2.a(AndroidLoggerProvider.getInstance());

      // Wrapped so that getLogger returns the same instance on every call.
      this.loggerProvider =
          f.a.b_2.a(CrashlyticsLoggerFactory.create(contextProvider, configProvider));
    }

    @Override
    public Logger getLogger() {
      return loggerProvider.get();
    }
  }
}
