/*
 * Dagger factory for TelephonySignalProvider. It holds one Provider per constructor argument, and
 * each get pulls a value from each of them and builds a new provider. create wraps the four
 * providers in a factory, while provideInstance builds directly from ready values. The argument
 * order is store, slot source, manager, transformer, and it matches at every step.
 */
package pl.rendator.rfcore.signal.telephony;

import android.telephony.TelephonyManager;

import javax.inject.Provider;

import app.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.slot.SlotSource;

public final class TelephonySignalProviderFactory implements dagger.internal.Factory<TelephonySignalProvider> {
  private final Provider<SignalStore> storeProvider;
  
  private final Provider<SlotSource> signalSourceProvider;
  
  private final Provider<TelephonyManager> telephonyManagerProvider;
  
  /**
   * Supplies the LiveDataTransformer, which is the fourth constructor argument.
   */
  private final Provider<LiveDataTransformer> permissionProvider;
  
  public TelephonySignalProviderFactory(Provider<SignalStore> storeProvider, Provider<SlotSource> signalSourceProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<LiveDataTransformer> permissionProvider) {
    this.storeProvider = storeProvider;
    this.signalSourceProvider = signalSourceProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.permissionProvider = permissionProvider;
  }
  
  @Override
  public TelephonySignalProvider get() {
    // Each call returns a new TelephonySignalProvider with its own MediatorLiveData, and the four
    // providers are called in constructor-parameter order.
    return provideInstance(this.storeProvider.get(), this.signalSourceProvider.get(), this.telephonyManagerProvider.get(), this.permissionProvider.get());
  }
  
  public static TelephonySignalProviderFactory create(Provider<SignalStore> storeProvider, Provider<SlotSource> signalSourceProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<LiveDataTransformer> permissionProvider) {
    return new TelephonySignalProviderFactory(storeProvider, signalSourceProvider, telephonyManagerProvider, permissionProvider);
  }
  
  public static TelephonySignalProvider provideInstance(SignalStore store, SlotSource signalSource, TelephonyManager telephonyManager, LiveDataTransformer liveDataTransformer) {
    // Does no caching or null checks. It only forwards to the constructor.
    return new TelephonySignalProvider(store, signalSource, telephonyManager, liveDataTransformer);
  }
}
