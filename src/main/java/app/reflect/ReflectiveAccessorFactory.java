/*
 * Stateless Dagger-style factory. Its single shared instance is created lazily through a holder
 * class, and each get() builds a fresh ReflectiveAccessor.
 */
package app.reflect;

import dagger.internal.Factory;

public final class ReflectiveAccessorFactory implements Factory<ReflectiveAccessor> {
  private static final class Holder {
    private static final ReflectiveAccessorFactory INSTANCE = new ReflectiveAccessorFactory();
  }

  public static ReflectiveAccessorFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static ReflectiveAccessor create() {
    return new ReflectiveAccessor();
  }

  @Override
  public ReflectiveAccessor get() {
    return create();
  }
}
