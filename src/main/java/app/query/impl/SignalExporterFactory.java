/*
 * Dagger factory for SignalExporter. get builds a new exporter on each call from the context and
 * dao providers, and create and provide give static entry points for wiring code.
 */
package app.query.impl;

import android.content.Context;

public final class SignalExporterFactory implements dagger.internal.Factory<SignalExporter> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<MeasurementDao> daoProvider;

  public SignalExporterFactory(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MeasurementDao> daoProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public SignalExporter get() {
    // Both providers are queried on each call, so no exporter instance is cached here.
    return provide(contextProvider.get(), daoProvider.get());
  }

  public static SignalExporterFactory create(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<MeasurementDao> daoProvider) {
    return new SignalExporterFactory(contextProvider, daoProvider);
  }

  public static SignalExporter provide(Context context, MeasurementDao dao) {
    return new SignalExporter(context, dao);
  }
}
