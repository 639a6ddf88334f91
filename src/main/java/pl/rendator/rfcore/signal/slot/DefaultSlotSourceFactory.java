/*
 * Stateless factory for DefaultSlotSource. One shared factory is created lazily through the holder
 * class, while create() and get() each return a new DefaultSlotSource with no arguments.
 */
package pl.rendator.rfcore.signal.slot;

import dagger.internal.Factory;

public final class DefaultSlotSourceFactory implements Factory<DefaultSlotSource> {
  private static final class Holder {
    private static final DefaultSlotSourceFactory INSTANCE = new DefaultSlotSourceFactory();
  }

  public static DefaultSlotSourceFactory getInstance() {
    return DefaultSlotSourceFactory.Holder.INSTANCE;
  }

  public static DefaultSlotSource create() {
    return new DefaultSlotSource();
  }

  @Override
  public DefaultSlotSource get() {
    return create();
  }
}
