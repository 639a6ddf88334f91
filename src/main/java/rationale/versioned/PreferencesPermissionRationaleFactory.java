/*
 * Builds PreferencesPermissionRationale objects for Dagger and keeps one provider for each
 * constructor argument. get() resolves the settings, context and SharedPreferences providers each
 * time it is called. It passes the RequestHandler provider on unresolved, so the handler can fetch
 * chain members itself when it runs. create wraps the constructor, and newInstance builds a
 * handler from values the caller has already resolved.
 */
package rationale.versioned;

import android.content.Context;
import android.content.SharedPreferences;

import app.BenchmarkConfig;
import app.permission.handler.RequestHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesPermissionRationaleFactory implements Factory<PreferencesPermissionRationale> {

    /**
     * Handed to each handler as a provider; this factory never calls get() on it.
     */
    private final Provider<RequestHandler> baseProvider;

    private final Provider<BenchmarkConfig> settingsProvider;

    private final Provider<Context> contextProvider;

    /**
     * Supplies the SharedPreferences that the AUTOSTART request needs.
     */
    private final Provider<SharedPreferences> preferencesProvider;

    public PreferencesPermissionRationaleFactory(Provider<RequestHandler> baseProvider,
                                                 Provider<BenchmarkConfig> settingsProvider,
                                                 Provider<Context> contextProvider,
                                                 Provider<SharedPreferences> preferencesProvider) {

        this.baseProvider = baseProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * Equivalent to the constructor; the factory keeps no state beyond the four providers.
     */
    public static PreferencesPermissionRationaleFactory create(Provider<RequestHandler> baseProvider,
                                                               Provider<BenchmarkConfig> settingsProvider,
                                                               Provider<Context> contextProvider,
                                                               Provider<SharedPreferences> preferencesProvider) {

        return new PreferencesPermissionRationaleFactory(baseProvider, settingsProvider, contextProvider, preferencesProvider);
    }

    /**
     * Bypasses this factory's providers for settings, context and preferences, so the caller must
     * pass values that are ready to use.
     */
    public static PreferencesPermissionRationale newInstance(Provider<RequestHandler> baseProvider, BenchmarkConfig settings,
                                                             Context context, SharedPreferences preferences) {

        return new PreferencesPermissionRationale(baseProvider, settings, context, preferences);
    }

    @Override
    public PreferencesPermissionRationale get() {

        // Builds a new handler on every call. Settings, context and preferences are taken from
        // their providers each time, while baseProvider is passed on as it is.
        return newInstance(this.baseProvider, this.settingsProvider.get(), this.contextProvider.get(),
                this.preferencesProvider.get());
    }
}
