/*
 * Dagger factory that supplies a BatterySignalGenerator built from an application and a signal
 * store. create only wraps the providers, and get() resolves both of them and passes them to
 * newInstance, so each call yields a new generator.
 */
package pl.rendator.rfcore.signal;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatterySignalGeneratorFactory implements Factory<BatterySignalGenerator> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> storeProvider;

  public BatterySignalGeneratorFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider) {
    this.applicationProvider = applicationProvider;
    this.storeProvider = storeProvider;
  }

  public static BatterySignalGeneratorFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider) {
    return new BatterySignalGeneratorFactory(applicationProvider, storeProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a generator without going through
   * providers.
   */
  public static BatterySignalGenerator newInstance(Application application, SignalStore store) {
    return new BatterySignalGenerator(application, store);
  }

  @Override
  public BatterySignalGenerator get() {
    // Both providers are resolved afresh on every call.
    return newInstance(applicationProvider.get(), storeProvider.get());
  }
}
