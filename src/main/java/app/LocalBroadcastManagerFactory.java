/*
 * Dagger factory that feeds a provided Context into AppModule.provideLocalBroadcastManager. Each
 * get fetches a Context first, then LocalBroadcastManager.getInstance returns its per-process
 * instance, so repeated gets share one manager. provideInstance throws NullPointerException if
 * that call yields null.
 */
package app;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocalBroadcastManagerFactory implements Factory<LocalBroadcastManager> {
  private final Provider<Context> contextProvider;

  public LocalBroadcastManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalBroadcastManager get() {
    return provideInstance(contextProvider.get());
  }

  public static LocalBroadcastManager provideInstance(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideLocalBroadcastManager(context));
  }

  public static LocalBroadcastManagerFactory create(Provider<Context> contextProvider) {
    return new LocalBroadcastManagerFactory(contextProvider);
  }
}
