/*
 * Stateless Dagger-style factory. Its single shared instance is created lazily through a holder
 * class, and each get() builds a fresh DefaultAccessor.
 */
package app.reflect;

import dagger.internal.Factory;

public final class DefaultAccessorFactory implements Factory<DefaultAccessor> {
    private static final class Holder {
        private static final DefaultAccessorFactory INSTANCE = new DefaultAccessorFactory();
    }

    public static DefaultAccessorFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static DefaultAccessor create() {
        return new DefaultAccessor();
    }

    @Override
    public DefaultAccessor get() {
        return create();
    }
}
