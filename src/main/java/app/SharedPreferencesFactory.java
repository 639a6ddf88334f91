/*
 * Dagger factory that turns a provided Context into the private preferences file opened by
 * AppModule.provideSharedPreferences. Each get asks the provider for a Context first, and Android
 * reuses one SharedPreferences object per file name in a process. Repeated gets therefore see the
 * same cached values.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(contextProvider.get());
  }

  public static SharedPreferences provideInstance(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.provideSharedPreferences(context));
  }

  public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }
}
