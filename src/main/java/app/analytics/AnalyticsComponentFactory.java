/*
 * Builds the analytics component from an AppModule. The Builder must receive the module through
 * setModule before build(), and the resulting component hands out Firebase Analytics loggers built
 * on a Context obtained from that module.
 */
package app.analytics;

import app.AppModule;
import app.ContextFactory;
import app.telemetry.logging.Logger;
import dagger.internal.Preconditions;

public final class AnalyticsComponentFactory {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {}

    public AnalyticsComponent build() {
      // build() throws unless setModule was called first; setModule itself rejects null, so a
      // module is always present past this point.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new AnalyticsComponentImpl(module);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  private static final class AnalyticsComponentImpl implements AnalyticsComponent {
    private final AppModule module;

    private final AnalyticsComponentImpl self = this;

    private AnalyticsComponentImpl(AppModule module) {
      this.module = module;
    }

    /**
     * Nothing is cached, so each getLogger call constructs a fresh FirebaseAnalyticsLogger.
     */
    private FirebaseAnalyticsLogger createLogger() {
      return new FirebaseAnalyticsLogger(ContextFactory.provideInstance(module));
    }

    @Override
    public Logger getLogger() {
      return createLogger();
    }
  }
}
