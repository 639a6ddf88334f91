/*
 * Supplies the WifiManager from AppModule.provideWifiManager, resolving the Context from its
 * provider on each get.
 */
package app;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WifiManagerFactory implements Factory<WifiManager> {
  private final Provider<Context> contextProvider;

  public WifiManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static WifiManagerFactory create(Provider<Context> contextProvider) {
    return new WifiManagerFactory(contextProvider);
  }

  /**
   * Fails with a NullPointerException when the module returns null, instead of passing null on.
   */
  public static WifiManager provideWifiManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideWifiManager(context));
  }

  /**
   * Nothing is cached; every call repeats the lookup.
   */
  @Override
  public WifiManager get() {
    return provideWifiManager(contextProvider.get());
  }
}
