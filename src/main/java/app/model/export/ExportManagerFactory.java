package app.model.export;

import android.content.SharedPreferences;

import app.ConfigManager;

import f.a.c_2;
import h.a.a;

/**
 * Builds an ExportManager by reading each provider whenever get() is called.
 */
public final class ExportManagerFactory implements c_2<ExportManager> {
    private final a<ConfigManager> appProvider;

    private final a<c.l.a.a> broadcastProvider;

    private final a<SharedPreferences> preferencesProvider;

    public ExportManagerFactory(a<ConfigManager> appProvider,
                                a<c.l.a.a> broadcastProvider,
                                a<SharedPreferences> preferencesProvider) {
        this.appProvider = appProvider;
        this.broadcastProvider = broadcastProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public ExportManager get() {
        // Each get() returns a new ExportManager and does not cache it.
        return newInstance(appProvider.get(), broadcastProvider.get(), preferencesProvider.get());
    }

    public static ExportManagerFactory create(a<ConfigManager> appProvider,
                                              a<c.l.a.a> broadcastProvider,
                                              a<SharedPreferences> preferencesProvider) {
        return new ExportManagerFactory(appProvider, broadcastProvider, preferencesProvider);
    }

    public static ExportManager newInstance(ConfigManager app, c.l.a.a broadcastManager, SharedPreferences sharedPreferences) {
        return new ExportManager(app, broadcastManager, sharedPreferences);
    }
}
