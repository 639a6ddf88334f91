/*
 * Dagger-style factory that produces an Accessor by reading the current BenchmarkConfig from its
 * provider on each get(). It passes that config, together with the three implementation providers,
 * to AccessorSelector. Only the config is resolved up front. The implementation providers are
 * handed over untouched, so the selector requests only the implementations it actually tries.
 */
package app.reflect;

import app.BenchmarkConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccessorFactory implements Factory<Accessor> {
  private final Provider<BenchmarkConfig> configProvider;
  private final Provider<DefaultAccessor> defaultProvider;
  private final Provider<ReflectiveAccessor> reflectiveProvider;
  private final Provider<DirectAccessor> directProvider;

  public AccessorFactory(Provider<BenchmarkConfig> configProvider, Provider<DefaultAccessor> defaultProvider, Provider<ReflectiveAccessor> reflectiveProvider, Provider<DirectAccessor> directProvider) {
    this.configProvider = configProvider;
    this.defaultProvider = defaultProvider;
    this.reflectiveProvider = reflectiveProvider;
      this.directProvider = directProvider;
  }

  public static AccessorFactory create(Provider<BenchmarkConfig> configProvider, Provider<DefaultAccessor> defaultProvider, Provider<ReflectiveAccessor> reflectiveProvider,
                                       Provider<DirectAccessor> directProvider) {
    return new AccessorFactory(configProvider, defaultProvider, reflectiveProvider, directProvider);
  }

  /**
   * Takes an already resolved config but keeps the implementations as providers, so nothing is
   * constructed until the selector decides which one to use.
   */
  public static Accessor provideAccessor(BenchmarkConfig config, Provider<DefaultAccessor> defaultProvider, Provider<ReflectiveAccessor> reflectiveProvider,
                                         Provider<DirectAccessor> directProvider) {
    // The selector result passes through Preconditions.checkNotNullFromProvides before being returned.
    return Preconditions.checkNotNullFromProvides(AccessorSelector.select(config, defaultProvider, reflectiveProvider, directProvider));
  }

  @Override
  public Accessor get() {
    // Each call reads the config provider again and repeats the selection, so a changed sdkVersion
    // takes effect on the next get().
    return provideAccessor(configProvider.get(), defaultProvider, reflectiveProvider, directProvider);
  }
}
