/*
 * Dagger Factory for OverlayFactory. On each call, get pulls a Context and a PermissionManager
 * from the providers and builds a new OverlayFactory through newInstance, so nothing is cached
 * here. create wraps the two providers, and newInstance can be called directly when both
 * dependencies are already at hand.
 */
package app.overlay;

import android.content.Context;

import app.permission.PermissionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OverlayFactoryFactory implements Factory<OverlayFactory> {
    private final Provider<Context> contextProvider;
    private final Provider<PermissionManager> settingsProvider;

    public OverlayFactoryFactory(
            Provider<Context> contextProvider,
            Provider<PermissionManager> settingsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public OverlayFactory get() {
        return newInstance(contextProvider.get(), settingsProvider.get());
    }

    public static OverlayFactoryFactory create(
            Provider<Context> contextProvider,
            Provider<PermissionManager> settingsProvider) {
        return new OverlayFactoryFactory(contextProvider, settingsProvider);
    }

    public static OverlayFactory newInstance(Context context, PermissionManager settings) {
        return new OverlayFactory(context, settings);
    }
}
