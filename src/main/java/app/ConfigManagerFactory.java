/*
 * Dagger factory that builds a ConfigManager from a provided BenchmarkConfig. It caches nothing,
 * so each get asks the provider again and constructs a fresh ConfigManager with its own new
 * SessionState.
 */
package app;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigManagerFactory implements Factory<ConfigManager> {
  private final Provider<BenchmarkConfig> appProvider;

  public ConfigManagerFactory(Provider<BenchmarkConfig> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public ConfigManager get() {
    return provideInstance(appProvider.get());
  }

  public static ConfigManager provideInstance(BenchmarkConfig app) {
    return new ConfigManager(app);
  }

  public static ConfigManagerFactory create(Provider<BenchmarkConfig> appProvider) {
    return new ConfigManagerFactory(appProvider);
  }
}
