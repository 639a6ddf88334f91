/*
 * Builds the logging component from an AppModule. The Builder requires setModule before build. The
 * component wires a Context provider, one AndroidLogger and one CrashlyticsLogger, so every
 * getLogger call on the same component returns the same Crashlytics-backed logger.
 */
package app.logging;

import android.content.Context;

import app.AppModule;
import app.ContextFactory;
import app.log.Logger;
import app.logging.android.AndroidLogger;
import app.logging.android.AndroidLoggerProvider;
import dagger.internal.Preconditions;

public final class LoggerComponentFactory {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {}

    public LoggerComponent build() {
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new LoggerComponentImpl(module);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  private static final class LoggerComponentImpl implements LoggerComponent {
    private javax.inject.Provider<Context> contextProvider;

    private javax.inject.Provider<AndroidLogger> configProvider;

    private javax.inject.Provider<CrashlyticsLogger> loggerProvider;

    private final LoggerComponentImpl self = this;

    private LoggerComponentImpl(AppModule module) {
      initialize(module);
    }

    /**
     * Order matters: contextProvider and configProvider must exist before
     * CrashlyticsLoggerFactory.create captures them. DoubleCheck memoizes, so the AndroidLogger
     * and the CrashlyticsLogger are each created once per component, on the first get.
     */
    private void initialize(final AppModule module) {

      this.contextProvider = ContextFactory.create(module);

      this.configProvider = dagger.internal.DoubleCheck.provider(AndroidLoggerProvider.getInstance());

      this.loggerProvider =
          dagger.internal.DoubleCheck.provider(CrashlyticsLoggerFactory.create(contextProvider, configProvider));
    }

    @Override
    public Logger getLogger() {
      // Returns the shared CrashlyticsLogger, typed as the app's Logger.
      return loggerProvider.get();
    }
  }
}
