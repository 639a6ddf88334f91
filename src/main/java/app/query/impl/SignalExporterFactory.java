package app.query.impl;

import android.content.Context;

/**
 * Builds a SignalExporter from supplied Context and MeasurementDao.
 */
public final class SignalExporterFactory implements f.a.c_2<SignalExporter> {
  private final h.a.a<Context> contextProvider;

  private final h.a.a<MeasurementDao> daoProvider;

  public SignalExporterFactory(
      h.a.a<Context> contextProvider, h.a.a<MeasurementDao> daoProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public SignalExporter get() {
    // Each call makes a new exporter from the current provider values.
    return provide(contextProvider.get(), daoProvider.get());
  }

  public static SignalExporterFactory create(
      h.a.a<Context> contextProvider, h.a.a<MeasurementDao> daoProvider) {
    return new SignalExporterFactory(contextProvider, daoProvider);
  }

  /**
   * Direct construction path that does not need providers.
   */
  public static SignalExporter provide(Context context, MeasurementDao dao) {
    return new SignalExporter(context, dao);
  }
}
