/*
 * Builds LegacyPermissionRationale objects for Dagger and keeps one provider for each constructor
 * argument. On each get() call it resolves the settings and context providers. The RequestHandler
 * provider is handed on as it is, not resolved, so the handler itself can look up RequestHandler
 * instances later. create and newInstance are static entry points that skip building a factory or
 * resolving providers by hand.
 */
package rationale.legacy;

import android.content.Context;

import app.BenchmarkConfig;
import app.permission.handler.RequestHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyPermissionRationaleFactory implements Factory<LegacyPermissionRationale> {

    /**
     * Never resolved here; the handler receives the provider itself.
     */
    private final Provider<RequestHandler> baseProvider;

    private final Provider<BenchmarkConfig> settingsProvider;

    private final Provider<Context> contextProvider;

    public LegacyPermissionRationaleFactory(Provider<RequestHandler> baseProvider,
                                            Provider<BenchmarkConfig> settingsProvider,
                                            Provider<Context> contextProvider) {

        this.baseProvider = baseProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Equivalent to calling the constructor; no state beyond the three providers is kept.
     */
    public static LegacyPermissionRationaleFactory create(Provider<RequestHandler> baseProvider,
                                                          Provider<BenchmarkConfig> settingsProvider,
                                                          Provider<Context> contextProvider) {

        return new LegacyPermissionRationaleFactory(baseProvider, settingsProvider, contextProvider);
    }

    /**
     * Builds a handler from settings and context that the caller has already resolved, without
     * using this factory's providers.
     */
    public static LegacyPermissionRationale newInstance(Provider<RequestHandler> baseProvider,
                                                                BenchmarkConfig settings,
                                                                Context context) {

        return new LegacyPermissionRationale(baseProvider, settings, context);
    }

    @Override
    public LegacyPermissionRationale get() {

        // Creates a new handler on every call, because nothing is cached in this class.
        return newInstance(this.baseProvider, this.settingsProvider.get(), this.contextProvider.get());
    }
}
