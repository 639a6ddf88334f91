/*
 * Builds an Api33PermissionRationale for Dagger from an Api31PermissionRationale, the device
 * config and a context, forwarding the RequestHandler provider unresolved. get() resolves the
 * instance providers on every call and delegates to HandlerFactory.createApi33PermissionRationale,
 * and the result must pass a non-null check.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.versioned.Api31PermissionRationale;
import rationale.versioned.Api33PermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Api33PermissionRationaleFactory implements Factory<Api33PermissionRationale> {
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  /**
   * Yields the Api31 rationale the new Api33 rationale is constructed with; resolving it runs
   * whatever construction that binding performs.
   */
  private final Provider<Api31PermissionRationale> stateProvider;

  public Api33PermissionRationaleFactory(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api31PermissionRationale> stateProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.stateProvider = stateProvider;
  }

  @Override
  public Api33PermissionRationale get() {
    // Resolves three providers and returns a newly constructed rationale on each call; the handler
    // provider itself is never resolved here.
    return provideApi33PermissionRationale(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), stateProvider.get());
  }

  public static Api33PermissionRationaleFactory create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api31PermissionRationale> stateProvider) {
    return new Api33PermissionRationaleFactory(handlerProvider, deviceInfoProvider, contextProvider, stateProvider);
  }

  public static Api33PermissionRationale provideApi33PermissionRationale(Provider<RequestHandler> handlerProvider,
      BenchmarkConfig deviceInfo, Context context, Api31PermissionRationale state) {
    // Throws if the factory method returns null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createApi33PermissionRationale(handlerProvider, deviceInfo, context, state));
  }
}
