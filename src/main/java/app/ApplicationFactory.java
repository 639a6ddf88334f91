/*
 * Dagger factory for the Application held by an AppModule. get delegates to the static
 * provideInstance, which throws NullPointerException on a null, so every call returns the same
 * module-held object.
 */
package app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideInstance(module);
  }

  public static Application provideInstance(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.getApplication());
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }
}
