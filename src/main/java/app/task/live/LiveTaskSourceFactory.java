/*
 * Dagger Factory that builds a new LiveTaskSource on every get(), taking the TestManager from its
 * Provider at that moment.
 */
package app.task.live;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.latency.manager.TestManager;

public final class LiveTaskSourceFactory implements Factory<LiveTaskSource> {
    private final Provider<TestManager> provider;

    public LiveTaskSourceFactory(final Provider<TestManager> provider) {
        this.provider = provider;
    }

    public static LiveTaskSourceFactory create(final Provider<TestManager> provider) {
        return new LiveTaskSourceFactory(provider);
    }

    /**
     * Static constructor helper used by get() and usable directly when a TestManager is already at
     * hand.
     */
    public static LiveTaskSource createSource(final TestManager source) {
        return new LiveTaskSource(source);
    }

    @Override
    public LiveTaskSource get() {
        return createSource(provider.get());
    }
}
