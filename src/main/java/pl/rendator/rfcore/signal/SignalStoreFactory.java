/*
 * Dagger factory that produces a SignalStore from an Accessor. get() resolves the accessor
 * provider and constructs a new store on each call.
 */
package pl.rendator.rfcore.signal;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.reflect.Accessor;

public final class SignalStoreFactory implements Factory<SignalStore> {
  private final Provider<Accessor> accessorProvider;

  public SignalStoreFactory(Provider<Accessor> accessorProvider) {
    this.accessorProvider = accessorProvider;
  }

  public static SignalStoreFactory create(Provider<Accessor> accessorProvider) {
    return new SignalStoreFactory(accessorProvider);
  }

  /**
   * Builds a store from an accessor the caller already holds.
   */
  public static SignalStore newInstance(Accessor accessor) {
    return new SignalStore(accessor);
  }

  @Override
  public SignalStore get() {
    // Each call constructs a distinct store instance.
    return newInstance(accessorProvider.get());
  }
}
