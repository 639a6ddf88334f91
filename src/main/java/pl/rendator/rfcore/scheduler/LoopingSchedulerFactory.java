/*
 * Supplies LoopingScheduler instances to Dagger. get pulls a Context from the provider and builds
 * a new scheduler on every call, while create and newInstance build the factory or a scheduler
 * directly.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoopingSchedulerFactory implements Factory<LoopingScheduler> {
  private final Provider<Context> contextProvider;

  public LoopingSchedulerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LoopingScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static LoopingSchedulerFactory create(Provider<Context> contextProvider) {
    return new LoopingSchedulerFactory(contextProvider);
  }

  public static LoopingScheduler newInstance(Context context) {
    return new LoopingScheduler(context);
  }
}
