/*
 * Dagger factory that builds a new IdFetcher on each get and resolves both providers at that
 * moment rather than at construction.
 */
package app.identity;

import javax.inject.Provider;

import app.ConfigManager;
import app.model.ParseRepository;
import dagger.internal.Factory;

public final class IdFetcherFactory implements Factory<IdFetcher> {
    private final Provider<ConfigManager> contextProviderField;
    private final Provider<ParseRepository> commandClientProvider;

    public IdFetcherFactory(Provider<ConfigManager> contextProviderField, Provider<ParseRepository> commandClientProvider) {
        this.contextProviderField = contextProviderField;
        this.commandClientProvider = commandClientProvider;
    }

    /**
     * Builds the factory from providers without resolving any of them.
     */
    public static IdFetcherFactory create(Provider<ConfigManager> contextProviderField, Provider<ParseRepository> commandClientProvider) {
        return new IdFetcherFactory(contextProviderField, commandClientProvider);
    }

    /**
     * Direct construction from ready instances; get delegates here after resolving the providers.
     */
    public static IdFetcher newInstance(ConfigManager contextProvider, ParseRepository commandClient) {
        return new IdFetcher(contextProvider, commandClient);
    }

    @Override
    public IdFetcher get() {
        return newInstance(this.contextProviderField.get(), this.commandClientProvider.get());
    }
}
