/*
 * Builds an Api29PermissionRationale for Dagger from a context and an Api28PermissionRationale,
 * with the RequestHandler provider passed through unresolved. get() resolves the context and Api28
 * providers, then delegates to HandlerFactory.createApi29PermissionRationale and null-checks the
 * result.
 */
package app.permission.handler;

import android.content.Context;
import rationale.versioned.Api28PermissionRationale;
import rationale.versioned.Api29PermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Api29PermissionRationaleFactory implements Factory<Api29PermissionRationale> {
  private final Provider<RequestHandler> handlerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Resolved on each get(), so every new Api29 rationale is paired with whatever Api28 instance
   * this provider yields; unlike the other versioned factories, no BenchmarkConfig is involved.
   */
  private final Provider<Api28PermissionRationale> wrapProvider;

  public Api29PermissionRationaleFactory(Provider<RequestHandler> handlerProvider,
      Provider<Context> contextProvider, Provider<Api28PermissionRationale> wrapProvider) {
    this.handlerProvider = handlerProvider;
    this.contextProvider = contextProvider;
    this.wrapProvider = wrapProvider;
  }

  @Override
  public Api29PermissionRationale get() {
    return provideApi29PermissionRationale(handlerProvider, contextProvider.get(), wrapProvider.get());
  }

  public static Api29PermissionRationaleFactory create(Provider<RequestHandler> handlerProvider,
      Provider<Context> contextProvider, Provider<Api28PermissionRationale> wrapProvider) {
    return new Api29PermissionRationaleFactory(handlerProvider, contextProvider, wrapProvider);
  }

  public static Api29PermissionRationale provideApi29PermissionRationale(Provider<RequestHandler> handlerProvider,
      Context context, Api28PermissionRationale wrap) {
    // Throws rather than return null if the factory method yields null.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.createApi29PermissionRationale(handlerProvider, context, wrap));
  }
}
