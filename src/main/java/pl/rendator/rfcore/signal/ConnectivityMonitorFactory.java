/*
 * Dagger factory that creates a ConnectivityMonitor from a context and a signal store. get()
 * resolves both providers and passes them to newInstance, so every call builds a new monitor that
 * registers its own five store signals.
 */
package pl.rendator.rfcore.signal;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityMonitorFactory implements Factory<ConnectivityMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalStore> storeProvider;

  public ConnectivityMonitorFactory(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  public static ConnectivityMonitorFactory create(Provider<Context> contextProvider,
      Provider<SignalStore> storeProvider) {
    return new ConnectivityMonitorFactory(contextProvider, storeProvider);
  }

  public static ConnectivityMonitor newInstance(Context context, SignalStore store) {
    return new ConnectivityMonitor(context, store);
  }

  @Override
  public ConnectivityMonitor get() {
    // Providers are resolved on each call, in constructor order.
    return newInstance(contextProvider.get(), storeProvider.get());
  }
}
