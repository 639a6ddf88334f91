/*
 * Builds an Api28PermissionRationale for Dagger. get() resolves the device config, context and
 * usage handler from their providers, then passes them to
 * HandlerFactory.createApi28PermissionRationale together with the RequestHandler provider, which
 * stays unresolved. The static create and provide methods let generated component code build the
 * factory or the object directly.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.versioned.Api28PermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Api28PermissionRationaleFactory implements Factory<Api28PermissionRationale> {
  /**
   * Kept as a Provider and never resolved here, so the rationale receives the provider itself and
   * can look up a RequestHandler later.
   */
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PermissionUsageHandler> usageProvider;

  public Api28PermissionRationaleFactory(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<PermissionUsageHandler> usageProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.usageProvider = usageProvider;
  }

  @Override
  public Api28PermissionRationale get() {
    // Resolves three providers on every call, and HandlerFactory constructs with new, so each
    // get() returns a fresh rationale built from whatever those providers return at that moment.
    return provideApi28PermissionRationale(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), usageProvider.get());
  }

  public static Api28PermissionRationaleFactory create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<PermissionUsageHandler> usageProvider) {
    return new Api28PermissionRationaleFactory(handlerProvider, deviceInfoProvider, contextProvider, usageProvider);
  }

  public static Api28PermissionRationale provideApi28PermissionRationale(
      Provider<RequestHandler> handlerProvider, BenchmarkConfig deviceInfo, Context context,
      PermissionUsageHandler usage) {
    // checkNotNullFromProvides throws if the factory method returns null, so callers never receive
    // null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createApi28PermissionRationale(handlerProvider, deviceInfo, context, usage));
  }
}
