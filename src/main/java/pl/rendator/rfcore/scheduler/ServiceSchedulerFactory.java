/*
 * Dagger factory for ServiceScheduler: get() pulls a Context from the provider on every call and
 * builds a fresh scheduler through newInstance, so nothing is cached here; create() only wraps the
 * provider.
 */
package pl.rendator.rfcore.scheduler;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceSchedulerFactory implements Factory<ServiceScheduler> {
    private final Provider<Context> contextProvider;

    public ServiceSchedulerFactory(Provider<Context> provider) {
        contextProvider = provider;
    }

    public static ServiceSchedulerFactory create(Provider<Context> provider) {
        return new ServiceSchedulerFactory(provider);
    }

    public static ServiceScheduler newInstance(Context context) {
        return new ServiceScheduler(context);
    }

    @Override
    public ServiceScheduler get() {
        return newInstance(contextProvider.get());
    }
}
