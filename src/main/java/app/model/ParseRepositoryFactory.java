/*
 * Dagger factory for ParseRepository that reads a Context and a SignalStore from its providers on
 * every get(). Each call therefore builds a new repository and runs its constructor again,
 * including Parse initialization and signal registration. The static methods let generated code
 * create the factory or a repository without holding a factory instance.
 */
package app.model;

import android.content.Context;

import dagger.internal.Factory;

import pl.rendator.rfcore.signal.SignalStore;

public final class ParseRepositoryFactory implements Factory<ParseRepository> {
    private final javax.inject.Provider<Context> contextProvider;

    private final javax.inject.Provider<SignalStore> signalStoreProvider;

    public ParseRepositoryFactory(javax.inject.Provider<Context> contextProvider,
            javax.inject.Provider<SignalStore> signalStoreProvider) {
        this.contextProvider = contextProvider;
        this.signalStoreProvider = signalStoreProvider;
    }

    public static ParseRepositoryFactory create(
            javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SignalStore> signalStoreProvider) {
        return new ParseRepositoryFactory(contextProvider, signalStoreProvider);
    }

    public static ParseRepository newRepository(Context context, SignalStore signalStore) {
        return new ParseRepository(context, signalStore);
    }

    @Override
    public ParseRepository get() {
        return newRepository(contextProvider.get(), signalStoreProvider.get());
    }
}
