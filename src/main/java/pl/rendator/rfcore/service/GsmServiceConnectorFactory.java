/*
 * Dagger factory for GsmServiceConnector: each get() call resolves a BenchmarkConfig and a Context
 * from their providers and builds a new connector, so two calls give two connectors, each with its
 * own service field. create() and the constructor take the providers in config, context order,
 * matching newInstance.
 */
package pl.rendator.rfcore.service;

import android.content.Context;

import app.BenchmarkConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GsmServiceConnectorFactory implements Factory<GsmServiceConnector> {
    private final Provider<BenchmarkConfig> configProvider;
    private final Provider<Context> contextProvider;

    public GsmServiceConnectorFactory(Provider<BenchmarkConfig> provider, Provider<Context> provider2) {
        configProvider = provider;
        contextProvider = provider2;
    }

    public static GsmServiceConnectorFactory create(Provider<BenchmarkConfig> provider, Provider<Context> provider2) {
        return new GsmServiceConnectorFactory(provider, provider2);
    }

    public static GsmServiceConnector newInstance(BenchmarkConfig benchmarkConfig, Context context) {
        return new GsmServiceConnector(benchmarkConfig, context);
    }

    @Override
    public GsmServiceConnector get() {
        return newInstance(configProvider.get(), contextProvider.get());
    }
}
