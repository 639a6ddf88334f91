/*
 * Builds an Api30PermissionRationale for Dagger from an Api29PermissionRationale, the device
 * config and a context, with the RequestHandler provider passed through unresolved. get() resolves
 * the three instance providers and calls HandlerFactory.createApi30PermissionRationale, and the
 * result is checked for null before it is returned.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.versioned.Api29PermissionRationale;
import rationale.versioned.Api30PermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Api30PermissionRationaleFactory implements Factory<Api30PermissionRationale> {
  /**
   * Passed on as a Provider rather than as a handler, so resolving a RequestHandler is left to the
   * rationale itself.
   */
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Api29PermissionRationale> dialogProvider;

  public Api30PermissionRationaleFactory(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api29PermissionRationale> dialogProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.dialogProvider = dialogProvider;
  }

  @Override
  public Api30PermissionRationale get() {
    // Each call builds a fresh rationale, because HandlerFactory constructs a new instance every
    // time.
    return provideApi30PermissionRationale(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), dialogProvider.get());
  }

  public static Api30PermissionRationaleFactory create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api29PermissionRationale> dialogProvider) {
    return new Api30PermissionRationaleFactory(handlerProvider, deviceInfoProvider, contextProvider, dialogProvider);
  }

  public static Api30PermissionRationale provideApi30PermissionRationale(Provider<RequestHandler> handlerProvider,
      BenchmarkConfig deviceInfo, Context context, Api29PermissionRationale dialog) {
    // A null from the factory method makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createApi30PermissionRationale(handlerProvider, deviceInfo, context, dialog));
  }
}
