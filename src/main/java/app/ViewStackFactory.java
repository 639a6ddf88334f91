package app;

import app.overlay.OverlayFactory;

// Provides a view stack built from the overlay factory.
public final class ViewStackFactory implements f.a.c_2<ViewTargetStack> {
    private final h.a.a<OverlayFactory> provider;

    public ViewStackFactory(h.a.a<OverlayFactory> provider) {
        this.provider = provider;
    }

    public static ViewStackFactory create(h.a.a<OverlayFactory> provider) {
        return new ViewStackFactory(provider);
    }

    public static ViewTargetStack provideStack(OverlayFactory factory) {
        return new ViewTargetStack(factory);
    }

    @Override
    public ViewTargetStack get() {
        // Takes a fresh factory from the provider on each call, so each call builds a new stack.
        return provideStack(provider.get());
    }
}
