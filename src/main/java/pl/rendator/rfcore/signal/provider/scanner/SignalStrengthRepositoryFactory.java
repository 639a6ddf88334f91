/*
 * Builds SignalStrengthRepository around any SignalStrengthProvider binding it is given, resolving
 * that binding on every get().
 */
package pl.rendator.rfcore.signal.provider.scanner;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class SignalStrengthRepositoryFactory implements Factory<SignalStrengthRepository> {
  private final Provider<SignalStrengthProvider> providerOfSource;

  public SignalStrengthRepositoryFactory(Provider<SignalStrengthProvider> providerOfSource) {
    this.providerOfSource = providerOfSource;
  }

  public static SignalStrengthRepositoryFactory create(
      Provider<SignalStrengthProvider> providerOfSource) {
    return new SignalStrengthRepositoryFactory(providerOfSource);
  }

  public static SignalStrengthRepository newInstance(SignalStrengthProvider provider) {
    return new SignalStrengthRepository(provider);
  }

  @Override
  public SignalStrengthRepository get() {
    // Each call builds a new repository, which subscribes to the provider's LiveData in its
    // constructor.
    return newInstance(providerOfSource.get());
  }
}
