/*
 * Dagger factory for CellSignalMerger: get() and createMerger build a new merger from the stored
 * provider on each call, with no caching, and create only wraps the provider in a new factory.
 */
package pl.rendator.rfcore.signal.cellfactory;

public final class CellSignalMergerFactory implements dagger.internal.Factory<CellSignalMerger> {
	private final javax.inject.Provider<CellFactory> cellFactoryProvider;

	public CellSignalMergerFactory(javax.inject.Provider<CellFactory> cellFactoryProvider) {
		this.cellFactoryProvider = cellFactoryProvider;
	}

	public static CellSignalMergerFactory create(javax.inject.Provider<CellFactory> cellFactoryProvider) {
		return new CellSignalMergerFactory(cellFactoryProvider);
	}

	public static CellSignalMerger createMerger(javax.inject.Provider<CellFactory> cellFactoryProvider) {
		return new CellSignalMerger(cellFactoryProvider);
	}

	@Override
	public CellSignalMerger get() {
		return createMerger(cellFactoryProvider);
	}
}
