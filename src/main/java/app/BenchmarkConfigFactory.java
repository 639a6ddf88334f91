/*
 * Dagger factory for the AppModule's BenchmarkConfig. provideInstance reads the package-private
 * getter, so this class must stay in package app, and every get returns the single config the
 * module stores.
 */
package app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BenchmarkConfigFactory implements Factory<BenchmarkConfig> {
  private final AppModule module;

  public BenchmarkConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BenchmarkConfig get() {
    return provideInstance(module);
  }

  public static BenchmarkConfig provideInstance(AppModule module) {
    // Throws a NullPointerException if the module was built with a null config.
    return Preconditions.checkNotNullFromProvides(module.getBenchmarkConfig());
  }

  public static BenchmarkConfigFactory create(AppModule module) {
    return new BenchmarkConfigFactory(module);
  }
}
