package pl.rendator.rfcore.scheduler;

import android.content.Context;

import f.a.c_2;

import h.a.a;

/**
 * Provider that creates a new LoopingScheduler for each get() call from the supplied Context.
 */
public final class LoopingSchedulerFactory implements c_2<LoopingScheduler> {
  private final a<Context> contextProvider;

  public LoopingSchedulerFactory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LoopingScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static LoopingSchedulerFactory create(a<Context> contextProvider) {
    return new LoopingSchedulerFactory(contextProvider);
  }

  public static LoopingScheduler newInstance(Context context) {
    return new LoopingScheduler(context);
  }
}
