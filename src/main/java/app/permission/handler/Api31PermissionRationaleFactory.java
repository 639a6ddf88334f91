/*
 * Builds an Api31PermissionRationale for Dagger from the Api30 rationale, the device config and a
 * context, with the RequestHandler provider forwarded unresolved. get() resolves the three
 * instance providers on each call and delegates to HandlerFactory.createApi31PermissionRationale.
 * create and the static provide method let generated code skip building the instance or the
 * factory.
 */
package app.permission.handler;

import android.content.Context;
import app.BenchmarkConfig;
import rationale.versioned.Api30PermissionRationale;
import rationale.versioned.Api31PermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Api31PermissionRationaleFactory implements Factory<Api31PermissionRationale> {
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<BenchmarkConfig> deviceInfoProvider;

  private final Provider<Context> contextProvider;

  /**
   * Yields the Api30 rationale that is handed to the new Api31 rationale.
   */
  private final Provider<Api30PermissionRationale> prefsProvider;

  public Api31PermissionRationaleFactory(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api30PermissionRationale> prefsProvider) {
    this.handlerProvider = handlerProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Api31PermissionRationale get() {
    // A new Api31 rationale is built on every call, and HandlerFactory passes all four arguments
    // to its constructor.
    return provideApi31PermissionRationale(handlerProvider, deviceInfoProvider.get(), contextProvider.get(), prefsProvider.get());
  }

  public static Api31PermissionRationaleFactory create(Provider<RequestHandler> handlerProvider,
      Provider<BenchmarkConfig> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<Api30PermissionRationale> prefsProvider) {
    return new Api31PermissionRationaleFactory(handlerProvider, deviceInfoProvider, contextProvider, prefsProvider);
  }

  public static Api31PermissionRationale provideApi31PermissionRationale(Provider<RequestHandler> handlerProvider,
      BenchmarkConfig deviceInfo, Context context, Api30PermissionRationale prefs) {
    // Throws instead of returning null, so injection sites never see a null rationale.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createApi31PermissionRationale(handlerProvider, deviceInfo, context, prefs));
  }
}
