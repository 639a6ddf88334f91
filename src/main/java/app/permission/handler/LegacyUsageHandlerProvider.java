/*
 * Supplies a PermissionUsageHandler for Dagger whose fallback is a PreferencesPermissionRationale.
 * get() resolves the device config, the context and that rationale, then calls
 * HandlerFactory.createLegacyUsageHandler with the RequestHandler provider left unresolved. The
 * result is null-checked before it is returned.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.versioned.PreferencesPermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LegacyUsageHandlerProvider implements Factory<PermissionUsageHandler> {
  /**
   * Stored as a Provider and handed on unresolved, so the usage handler keeps a way to reach a
   * RequestHandler without one being built here.
   */
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PreferencesPermissionRationale> legacyProvider;

  public LegacyUsageHandlerProvider(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<PreferencesPermissionRationale> legacyProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.legacyProvider = legacyProvider;
  }

  @Override
  public PermissionUsageHandler get() {
    // Every call yields a new PermissionUsageHandler whose fallback is whatever legacyProvider
    // returns at that moment.
    return provideLegacyUsageHandler(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), legacyProvider.get());
  }

  public static LegacyUsageHandlerProvider create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<PreferencesPermissionRationale> legacyProvider) {
    return new LegacyUsageHandlerProvider(handlerProvider, deviceInfoProvider, contextProvider, legacyProvider);
  }

  public static PermissionUsageHandler provideLegacyUsageHandler(
      Provider<RequestHandler> handlerProvider, BenchmarkConfig deviceInfo, Context context,
      PreferencesPermissionRationale legacy) {
    // Throws if the factory method returns null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createLegacyUsageHandler(handlerProvider, deviceInfo, context, legacy));
  }
}
