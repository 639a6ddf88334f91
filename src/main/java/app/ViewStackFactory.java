/*
 * A Dagger factory that builds a ViewTargetStack from an OverlayFactory taken from the provider.
 */
package app;

import app.overlay.OverlayFactory;

// Provides a view stack built from the overlay factory.
public final class ViewStackFactory implements dagger.internal.Factory<ViewTargetStack> {
    private final javax.inject.Provider<OverlayFactory> provider;

    public ViewStackFactory(javax.inject.Provider<OverlayFactory> provider) {
        this.provider = provider;
    }

    public static ViewStackFactory create(javax.inject.Provider<OverlayFactory> provider) {
        return new ViewStackFactory(provider);
    }

    public static ViewTargetStack provideStack(OverlayFactory factory) {
        return new ViewTargetStack(factory);
    }

    @Override
    public ViewTargetStack get() {
        // Each call takes a factory from the provider and builds a new stack, so separate calls
        // never share one.
        return provideStack(provider.get());
    }
}
