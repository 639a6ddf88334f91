/*
 * Supplies ScheduleStore instances to Dagger. get takes SharedPreferences from the provider and
 * builds a new store on each call, while create and newInstance build the factory or a store
 * directly.
 */
package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleStoreFactory implements Factory<ScheduleStore> {
  private final Provider<SharedPreferences> preferencesProvider;

  public ScheduleStoreFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ScheduleStore get() {
    return newInstance(preferencesProvider.get());
  }

  public static ScheduleStoreFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new ScheduleStoreFactory(preferencesProvider);
  }

  public static ScheduleStore newInstance(SharedPreferences preferences) {
    return new ScheduleStore(preferences);
  }
}
