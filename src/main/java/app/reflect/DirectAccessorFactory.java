package app.reflect;

import f.a.c_2;

/**
 * Stateless provider; every get returns a new DirectAccessor.
 */
public final class DirectAccessorFactory implements c_2<DirectAccessor> {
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
