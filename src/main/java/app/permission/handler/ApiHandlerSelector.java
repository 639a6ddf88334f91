/*
 * Provides a RequestHandler chosen by SDK level for Dagger. get() reads the BenchmarkConfig and
 * hands it to HandlerFactory.selectByApi, together with the usage-handler and legacy-rationale
 * providers, which stay unresolved. Because providers are passed rather than instances, only the
 * branch that is picked gets built.
 */
package app.permission.handler;

import app.BenchmarkConfig;
import rationale.legacy.LegacyPermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiHandlerSelector implements Factory<RequestHandler> {
  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<PermissionUsageHandler> usageProvider;

  private final Provider<LegacyPermissionRationale> settingsProvider;

  public ApiHandlerSelector(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<LegacyPermissionRationale> settingsProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.usageProvider = usageProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public RequestHandler get() {
    // Only deviceInfo is resolved up front because the version check needs it; the other two
    // providers stay lazy.
    return selectByApi(deviceInfoProvider.get(), usageProvider, settingsProvider);
  }

  public static ApiHandlerSelector create(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<LegacyPermissionRationale> settingsProvider) {
    return new ApiHandlerSelector(deviceInfoProvider, usageProvider, settingsProvider);
  }

  public static RequestHandler selectByApi(BenchmarkConfig deviceInfo,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<LegacyPermissionRationale> settingsProvider) {
    // Null-checked, so a chosen provider that yields null makes this throw.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.selectByApi(deviceInfo, usageProvider, settingsProvider));
  }
}
