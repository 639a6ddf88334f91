/*
 * Dagger factory for SignalMonitor that holds providers for the store, the telephony provider, the
 * main-thread dispatcher and the Wi-Fi manager. get() resolves all four and passes them to
 * newInstance. Each call therefore builds a new monitor, which subscribes its own observers to the
 * store signals in its constructor.
 */
package pl.rendator.rfcore.signal;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.livedata.MainThreadDispatcher;

import pl.rendator.rfcore.signal.telephony.TelephonySignalProvider;

public final class SignalMonitorFactory implements Factory<SignalMonitor> {
  private final Provider<SignalStore> storeProvider;

  private final Provider<TelephonySignalProvider> telephonyProvider;

  private final Provider<MainThreadDispatcher> dispatcherProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  public SignalMonitorFactory(Provider<SignalStore> storeProvider,
      Provider<TelephonySignalProvider> telephonyProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<WifiManager> wifiManagerProvider) {
    this.storeProvider = storeProvider;
    this.telephonyProvider = telephonyProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.wifiManagerProvider = wifiManagerProvider;
  }

  /**
   * create only wraps the providers; nothing is resolved until get().
   */
  public static SignalMonitorFactory create(Provider<SignalStore> storeProvider,
      Provider<TelephonySignalProvider> telephonyProvider,
      Provider<MainThreadDispatcher> dispatcherProvider,
      Provider<WifiManager> wifiManagerProvider) {
    return new SignalMonitorFactory(storeProvider, telephonyProvider, dispatcherProvider, wifiManagerProvider);
  }

  /**
   * Takes the dependencies directly, in constructor order: store, telephony provider, dispatcher,
   * Wi-Fi manager.
   */
  public static SignalMonitor newInstance(SignalStore store, TelephonySignalProvider telephonySignalProvider,
      MainThreadDispatcher dispatcher, WifiManager wifiManager) {
    return new SignalMonitor(store, telephonySignalProvider, dispatcher, wifiManager);
  }

  @Override
  public SignalMonitor get() {
    // All four providers are resolved afresh on each call. A null Wi-Fi manager is accepted, and
    // the monitor then records state without Wi-Fi info.
    return newInstance(storeProvider.get(), telephonyProvider.get(), dispatcherProvider.get(), wifiManagerProvider.get());
  }
}
