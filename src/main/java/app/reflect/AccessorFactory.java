package app.reflect;

import app.BenchmarkConfig;
import f.a.c_2;
import h.a.a;

/**
 * Provider that resolves the configuration on each get and hands the three candidate providers to
 * the selector unresolved.
 */
public final class AccessorFactory implements c_2<Accessor> {
  private final a<BenchmarkConfig> configProvider;
  private final a<DefaultAccessor> defaultProvider;
  private final a<ReflectiveAccessor> reflectiveProvider;
  private final a<DirectAccessor> directProvider;

  public AccessorFactory(a<BenchmarkConfig> configProvider, a<DefaultAccessor> defaultProvider, a<ReflectiveAccessor> reflectiveProvider, a<DirectAccessor> directProvider) {
    this.configProvider = configProvider;
    this.defaultProvider = defaultProvider;
    this.reflectiveProvider = reflectiveProvider;
      this.directProvider = directProvider;
  }

  public static AccessorFactory create(a<BenchmarkConfig> configProvider, a<DefaultAccessor> defaultProvider, a<ReflectiveAccessor> reflectiveProvider,
                                       a<DirectAccessor> directProvider) {
    return new AccessorFactory(configProvider, defaultProvider, reflectiveProvider, directProvider);
  }

  public static Accessor provideAccessor(BenchmarkConfig config, a<DefaultAccessor> defaultProvider, a<ReflectiveAccessor> reflectiveProvider,
                                         a<DirectAccessor> directProvider) {
    // The selector result passes through f.a.e_2.e before being returned.
    return f.a.e_2.e(AccessorSelector.select(config, defaultProvider, reflectiveProvider, directProvider));
  }

  @Override
  public Accessor get() {
    // Only the configuration is resolved here; the candidate providers stay lazy so that only the
    // selected accessor is built.
    return provideAccessor(configProvider.get(), defaultProvider, reflectiveProvider, directProvider);
  }
}
