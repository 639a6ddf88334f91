package pl.rendator.rfcore.signal.cellfactory;

/**
 * Provider that builds a new CellSignalMerger on every get() call, using the same factory provider
 * each time.
 */
public final class CellSignalMergerFactory implements f.a.c_2<CellSignalMerger> {
	private final h.a.a<CellFactory> cellFactoryProvider;

	public CellSignalMergerFactory(h.a.a<CellFactory> cellFactoryProvider) {
		this.cellFactoryProvider = cellFactoryProvider;
	}

	public static CellSignalMergerFactory create(h.a.a<CellFactory> cellFactoryProvider) {
		return new CellSignalMergerFactory(cellFactoryProvider);
	}

	public static CellSignalMerger createMerger(h.a.a<CellFactory> cellFactoryProvider) {
		return new CellSignalMerger(cellFactoryProvider);
	}

	@Override
	public CellSignalMerger get() {
		return createMerger(cellFactoryProvider);
	}
}
