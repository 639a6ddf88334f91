/*
 * Dagger factory that builds an ActivityTracker from providers of the application, the signal
 * store and the transformer. get() resolves all three providers on each call and hands them to
 * newInstance. Each call therefore constructs a new tracker, and that tracker registers a further
 * set of lifecycle callbacks.
 */
package pl.rendator.rfcore.signal;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;

public final class ActivityTrackerFactory implements Factory<ActivityTracker> {
  private final Provider<Application> applicationProvider;

  private final Provider<SignalStore> storeProvider;

  private final Provider<LiveDataTransformer> transformerProvider;

  public ActivityTrackerFactory(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider, Provider<LiveDataTransformer> transformerProvider) {
    this.applicationProvider = applicationProvider;
    this.storeProvider = storeProvider;
    this.transformerProvider = transformerProvider;
  }

  /**
   * create only wraps the providers; nothing is resolved until get().
   */
  public static ActivityTrackerFactory create(Provider<Application> applicationProvider,
      Provider<SignalStore> storeProvider, Provider<LiveDataTransformer> transformerProvider) {
    return new ActivityTrackerFactory(applicationProvider, storeProvider, transformerProvider);
  }

  public static ActivityTracker newInstance(Application application, SignalStore store,
      LiveDataTransformer transformer) {
    return new ActivityTracker(application, store, transformer);
  }

  @Override
  public ActivityTracker get() {
    // Providers are asked for values at call time, in constructor order.
    return newInstance(applicationProvider.get(), storeProvider.get(), transformerProvider.get());
  }
}
