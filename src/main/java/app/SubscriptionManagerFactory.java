/*
 * Supplies the SubscriptionManager from AppModule.provideSubscriptionManager, resolving the
 * Context from its provider on each get.
 */
package app;

import android.content.Context;
import android.telephony.SubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SubscriptionManagerFactory implements Factory<SubscriptionManager> {
  private final Provider<Context> contextProvider;

  public SubscriptionManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SubscriptionManagerFactory create(Provider<Context> contextProvider) {
    return new SubscriptionManagerFactory(contextProvider);
  }

  /**
   * Fails with a NullPointerException when the module returns null, instead of passing null on to
   * dependents.
   */
  public static SubscriptionManager provideSubscriptionManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSubscriptionManager(context));
  }

  /**
   * Each call resolves the Context again and repeats the lookup.
   */
  @Override
  public SubscriptionManager get() {
    return provideSubscriptionManager(contextProvider.get());
  }
}
