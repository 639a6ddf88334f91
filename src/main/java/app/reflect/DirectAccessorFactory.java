/*
 * Stateless Dagger-style factory. Its single shared instance is created lazily through a holder
 * class, and each get() builds a fresh DirectAccessor.
 */
package app.reflect;

import dagger.internal.Factory;

public final class DirectAccessorFactory implements Factory<DirectAccessor> {
    private static final class Holder {
        private static final DirectAccessorFactory INSTANCE = new DirectAccessorFactory();
    }

    public static DirectAccessorFactory getInstance() {
        return Holder.INSTANCE;
    }

    public static DirectAccessor create() {
        return new DirectAccessor();
    }

    @Override
    public DirectAccessor get() {
        return create();
    }
}
