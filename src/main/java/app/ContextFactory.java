/*
 * Dagger factory for the Context binding. It returns the module's Application as a Context, so
 * injected Context and Application are one object, and a null throws NullPointerException.
 */
package app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.getContext());
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }
}
