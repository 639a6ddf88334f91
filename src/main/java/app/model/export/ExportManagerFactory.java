/*
 * Dagger-style factory for ExportManager: each get pulls the config manager, local broadcast
 * manager and shared preferences from their providers and builds a new manager, so the factory
 * itself holds no instance.
 */
package app.model.export;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.SharedPreferences;

import app.ConfigManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ExportManagerFactory implements Factory<ExportManager> {
    private final Provider<ConfigManager> appProvider;

    private final Provider<LocalBroadcastManager> broadcastProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    public ExportManagerFactory(Provider<ConfigManager> appProvider,
                                Provider<LocalBroadcastManager> broadcastProvider,
                                Provider<SharedPreferences> preferencesProvider) {
        this.appProvider = appProvider;
        this.broadcastProvider = broadcastProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public ExportManager get() {
        // Providers are resolved on each call, not at construction, so each instance gets the
        // values current at that moment.
        return newInstance(appProvider.get(), broadcastProvider.get(), preferencesProvider.get());
    }

    public static ExportManagerFactory create(Provider<ConfigManager> appProvider,
                                              Provider<LocalBroadcastManager> broadcastProvider,
                                              Provider<SharedPreferences> preferencesProvider) {
        return new ExportManagerFactory(appProvider, broadcastProvider, preferencesProvider);
    }

    /**
     * Static path for building a manager directly from resolved dependencies without creating a
     * factory.
     */
    public static ExportManager newInstance(ConfigManager app, LocalBroadcastManager broadcastManager, SharedPreferences sharedPreferences) {
        return new ExportManager(app, broadcastManager, sharedPreferences);
    }
}
