/*
 * Dagger factory for RawCellsProvider. It holds one Provider for each constructor argument, and on
 * each get it pulls a value from each one and builds the provider through newInstance.
 */
package pl.rendator.rfcore.signal.cells.provider;

import app.livedata.LiveDataTransformer;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

public final class RawCellsProviderFactory implements Factory<RawCellsProvider> {

    private final Provider<CellInfoProvider> sourceProvider;

    private final Provider<CellFactory> mapperProvider;

    private final Provider<LiveDataTransformer> transformerProvider;

    public RawCellsProviderFactory(
            Provider<CellInfoProvider> sourceProvider,
            Provider<CellFactory> mapperProvider,
            Provider<LiveDataTransformer> transformerProvider
    ) {

        this.sourceProvider = sourceProvider;
        this.mapperProvider = mapperProvider;
        this.transformerProvider = transformerProvider;
    }

    @Override
    public RawCellsProvider get() {

        // Nothing is cached here: each call asks every Provider again and builds a new
        // RawCellsProvider with its own mapped LiveData.
        return newInstance(
                sourceProvider.get(),
                mapperProvider.get(),
                transformerProvider.get()
        );
    }

    /**
     * Only wraps the three Providers; no dependency is resolved until get is called.
     */
    public static RawCellsProviderFactory create(
            Provider<CellInfoProvider> sourceProvider,
            Provider<CellFactory> mapperProvider,
            Provider<LiveDataTransformer> transformerProvider
    ) {

        return new RawCellsProviderFactory(
                sourceProvider,
                mapperProvider,
                transformerProvider
        );
    }

    /**
     * Builds from arguments that are already resolved, without going through the Providers; get
     * also uses it.
     */
    public static RawCellsProvider newInstance(
            CellInfoProvider sourceProvider,
            CellFactory mapper,
            LiveDataTransformer liveDataTransformer
    ) {

        return new RawCellsProvider(
                sourceProvider,
                mapper,
                liveDataTransformer
        );
    }
}
