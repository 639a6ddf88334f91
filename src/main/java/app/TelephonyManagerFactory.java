/*
 * Supplies the TelephonyManager from AppModule.provideTelephonyManager, resolving the Context from
 * its provider on each get.
 */
package app;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TelephonyManagerFactory implements Factory<TelephonyManager> {
  private final Provider<Context> contextProvider;

  public TelephonyManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static TelephonyManagerFactory create(Provider<Context> contextProvider) {
    return new TelephonyManagerFactory(contextProvider);
  }

  /**
   * Fails with a NullPointerException when the module returns null, instead of passing null on.
   */
  public static TelephonyManager provideTelephonyManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideTelephonyManager(context));
  }

  /**
   * Each call resolves the Context again and repeats the lookup.
   */
  @Override
  public TelephonyManager get() {
    return provideTelephonyManager(contextProvider.get());
  }
}
