/*
 * Provides for Dagger the RequestHandler that suits the device's SDK level. It holds the
 * BenchmarkConfig provider plus one provider per candidate, from the Api33 rationale down to the
 * preferences-based legacy rationale. get() resolves only the config and passes all seven
 * candidate providers unresolved to HandlerFactory.selectByVersion, so only the chosen handler is
 * constructed. The static methods let generated code skip creating an instance or the factory.
 */
package app.permission.handler;

import app.BenchmarkConfig;
import rationale.versioned.Api28PermissionRationale;
import rationale.versioned.Api29PermissionRationale;
import rationale.versioned.Api30PermissionRationale;
import rationale.versioned.Api31PermissionRationale;
import rationale.versioned.Api33PermissionRationale;
import rationale.versioned.PreferencesPermissionRationale;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VersionHandlerSelector implements Factory<RequestHandler> {
  private final Provider<BenchmarkConfig> deviceInfoProvider;

  /**
   * Chosen for sdkVersion 33 and above.
   */
  private final Provider<Api33PermissionRationale> eventProvider;

  /**
   * Chosen for 31 and 32.
   */
  private final Provider<Api31PermissionRationale> stateProvider;

  /**
   * Chosen for 30 (R).
   */
  private final Provider<Api30PermissionRationale> prefsProvider;

  /**
   * Chosen for 29 (Q).
   */
  private final Provider<Api29PermissionRationale> dialogProvider;

  /**
   * Chosen for 28 (P).
   */
  private final Provider<Api28PermissionRationale> wrapProvider;

  /**
   * Chosen for 23 (M) through 27.
   */
  private final Provider<PermissionUsageHandler> usageProvider;

  /**
   * Chosen below 23.
   */
  private final Provider<PreferencesPermissionRationale> legacyProvider;

  public VersionHandlerSelector(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<Api33PermissionRationale> eventProvider,
      Provider<Api31PermissionRationale> stateProvider,
      Provider<Api30PermissionRationale> prefsProvider,
      Provider<Api29PermissionRationale> dialogProvider,
      Provider<Api28PermissionRationale> wrapProvider,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<PreferencesPermissionRationale> legacyProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.eventProvider = eventProvider;
    this.stateProvider = stateProvider;
    this.prefsProvider = prefsProvider;
    this.dialogProvider = dialogProvider;
    this.wrapProvider = wrapProvider;
    this.usageProvider = usageProvider;
    this.legacyProvider = legacyProvider;
  }

  @Override
  public RequestHandler get() {
    // The seven candidate providers all have distinct types, so passing them in the wrong order
    // fails to compile rather than picking the wrong handler.
    return selectByVersion(deviceInfoProvider.get(), eventProvider, stateProvider, prefsProvider, dialogProvider, wrapProvider, usageProvider, legacyProvider);
  }

  public static VersionHandlerSelector create(Provider<BenchmarkConfig> deviceInfoProvider,
      Provider<Api33PermissionRationale> eventProvider,
      Provider<Api31PermissionRationale> stateProvider,
      Provider<Api30PermissionRationale> prefsProvider,
      Provider<Api29PermissionRationale> dialogProvider,
      Provider<Api28PermissionRationale> wrapProvider,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<PreferencesPermissionRationale> legacyProvider) {
    return new VersionHandlerSelector(deviceInfoProvider, eventProvider, stateProvider, prefsProvider, dialogProvider, wrapProvider, usageProvider, legacyProvider);
  }

  public static RequestHandler selectByVersion(BenchmarkConfig deviceInfo,
      Provider<Api33PermissionRationale> eventProvider,
      Provider<Api31PermissionRationale> stateProvider,
      Provider<Api30PermissionRationale> prefsProvider,
      Provider<Api29PermissionRationale> dialogProvider,
      Provider<Api28PermissionRationale> wrapProvider,
      Provider<PermissionUsageHandler> usageProvider,
      Provider<PreferencesPermissionRationale> legacyProvider) {
    // Throws if the chosen provider returns null, for example a binding that yields null on a
    // device at API 30.
    return Preconditions.checkNotNullFromProvides(HandlerFactory.selectByVersion(deviceInfo, eventProvider, stateProvider, prefsProvider, dialogProvider, wrapProvider, usageProvider, legacyProvider));
  }
}
