package pl.rendator.rfcore.signal.connectivity;

import app.reflect.Accessor;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.ServiceStateSource;
import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

/**
 * Builds a new ConnectivityTracker from the three providers on each get().
 */
public final class ConnectivityTrackerFactory implements Factory<ConnectivityTracker> {
  private final Provider<TelephonySignalProvider> telephonyProvider;

  private final Provider<ServiceStateSource> serviceStateProvider;

  private final Provider<Accessor> accessorProvider;

  public ConnectivityTrackerFactory(Provider<TelephonySignalProvider> telephonyProvider,
      Provider<ServiceStateSource> serviceStateProvider, Provider<Accessor> accessorProvider) {
    this.telephonyProvider = telephonyProvider;
    this.serviceStateProvider = serviceStateProvider;
    this.accessorProvider = accessorProvider;
  }

  public static ConnectivityTrackerFactory create(Provider<TelephonySignalProvider> telephonyProvider,
      Provider<ServiceStateSource> serviceStateProvider, Provider<Accessor> accessorProvider) {
    return new ConnectivityTrackerFactory(telephonyProvider, serviceStateProvider, accessorProvider);
  }

  public static ConnectivityTracker newInstance(TelephonySignalProvider telephony,
      ServiceStateSource serviceState, Accessor accessor) {
    return new ConnectivityTracker(telephony, serviceState, accessor);
  }

  @Override
  public ConnectivityTracker get() {
    return newInstance(telephonyProvider.get(), serviceStateProvider.get(), accessorProvider.get());
  }
}
