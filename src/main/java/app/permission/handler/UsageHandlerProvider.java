/*
 * Supplies a PermissionUsageHandler for Dagger whose fallback is a LegacyPermissionRationale.
 * get() resolves the device config, the context and that rationale, then calls
 * HandlerFactory.createSettingsUsageHandler with the RequestHandler provider left unresolved, and
 * null-checks the result.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.legacy.LegacyPermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UsageHandlerProvider implements Factory<PermissionUsageHandler> {
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  /**
   * Yields the LegacyPermissionRationale placed below the usage handler, which receives every
   * request type other than ALERT.
   */
  private final Provider<LegacyPermissionRationale> settingsProvider;

  public UsageHandlerProvider(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<LegacyPermissionRationale> settingsProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PermissionUsageHandler get() {
    // Each call builds a new PermissionUsageHandler; the handler provider is forwarded, not
    // resolved.
    return provideSettingsUsageHandler(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), settingsProvider.get());
  }

  public static UsageHandlerProvider create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<LegacyPermissionRationale> settingsProvider) {
    return new UsageHandlerProvider(handlerProvider, deviceInfoProvider, contextProvider, settingsProvider);
  }

  public static PermissionUsageHandler provideSettingsUsageHandler(
      Provider<RequestHandler> handlerProvider, BenchmarkConfig deviceInfo, Context context,
      LegacyPermissionRationale settings) {
    // Throws rather than return null if the factory method yields null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createSettingsUsageHandler(handlerProvider, deviceInfo, context, settings));
  }
}
