package pl.rendator.rfcore.scheduler;

import android.content.SharedPreferences;

import f.a.c_2;

import h.a.a;

/**
 * Provider that creates a new ScheduleStore for each get() call from the supplied preferences.
 */
public final class ScheduleStoreFactory implements c_2<ScheduleStore> {
  private final a<SharedPreferences> preferencesProvider;

  public ScheduleStoreFactory(a<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ScheduleStore get() {
    return newInstance(preferencesProvider.get());
  }

  public static ScheduleStoreFactory create(a<SharedPreferences> preferencesProvider) {
    return new ScheduleStoreFactory(preferencesProvider);
  }

  public static ScheduleStore newInstance(SharedPreferences preferences) {
    return new ScheduleStore(preferences);
  }
}
