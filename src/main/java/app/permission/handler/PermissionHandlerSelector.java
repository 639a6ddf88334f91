/*
 * Provides a RequestHandler for Dagger by picking one of two provider-supplied handlers according
 * to the BenchmarkConfig debug flag. get() resolves only the config and passes both handler
 * providers unresolved to HandlerFactory.selectHandler, so only the chosen handler is built.
 */
package app.permission.handler;

import app.BenchmarkConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PermissionHandlerSelector implements Factory<RequestHandler> {
  private final Provider<BenchmarkConfig> deviceInfoProvider;

  /**
   * Used when debug is true; fallbackProvider is used otherwise.
   */
  private final Provider<RequestHandler> primaryProvider;

  private final Provider<RequestHandler> fallbackProvider;

  public PermissionHandlerSelector(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<RequestHandler> primaryProvider, Provider<RequestHandler> fallbackProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.primaryProvider = primaryProvider;
    this.fallbackProvider = fallbackProvider;
  }

  @Override
  public RequestHandler get() {
    return selectHandler(deviceInfoProvider.get(), primaryProvider, fallbackProvider);
  }

  public static PermissionHandlerSelector create(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<RequestHandler> primaryProvider, Provider<RequestHandler> fallbackProvider) {
    return new PermissionHandlerSelector(deviceInfoProvider, primaryProvider, fallbackProvider);
  }

  public static RequestHandler selectHandler(BenchmarkConfig deviceInfo,
      Provider<RequestHandler> primaryProvider, Provider<RequestHandler> fallbackProvider) {
    // If the chosen provider returns null, this throws instead of returning null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.selectHandler(deviceInfo, primaryProvider, fallbackProvider));
  }
}
