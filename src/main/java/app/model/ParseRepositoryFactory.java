package app.model;

import android.content.Context;

import f.a.c_2;

import pl.rendator.rfcore.signal.SignalStore;

/**
 * Injection factory: each get builds a new repository from the current context and signal store
 * providers.
 */
public final class ParseRepositoryFactory implements c_2<ParseRepository> {
    private final h.a.a<Context> contextProvider;

    private final h.a.a<SignalStore> signalStoreProvider;

    public ParseRepositoryFactory(h.a.a<Context> contextProvider,
            h.a.a<SignalStore> signalStoreProvider) {
        this.contextProvider = contextProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    public static ParseRepositoryFactory create(
            h.a.a<Context> contextProvider, h.a.a<SignalStore> signalStoreProvider) {
        return new ParseRepositoryFactory(contextProvider, signalStoreProvider);
    }

    /**
     * Constructs directly, which initializes Parse and registers the user signal on every call.
     */
    public static ParseRepository newRepository(Context context, SignalStore signalStore) {
        return new ParseRepository(context, signalStore);
    }

    @Override
    public ParseRepository get() {
        return newRepository(contextProvider.get(), signalStoreProvider.get());
    }
}
