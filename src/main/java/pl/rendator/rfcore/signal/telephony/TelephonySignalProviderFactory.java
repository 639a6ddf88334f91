package pl.rendator.rfcore.signal.telephony;

import android.telephony.TelephonyManager;

import h.a.a;

import o.a.b.livedata.LiveDataTransformer;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.slot.SlotSource;

/**
 * Dependency-injection factory; each get() builds a new provider from the current values of the
 * four providers, so scoping is up to the injector.
 */
public final class TelephonySignalProviderFactory implements f.a.c_2<TelephonySignalProvider> {
  private final a<SignalStore> storeProvider;
  
  private final a<SlotSource> signalSourceProvider;
  
  private final a<TelephonyManager> telephonyManagerProvider;
  
  /**
   * Despite the name, this supplies the LiveDataTransformer used for distinctUntilChanged, not a
   * permission value.
   */
  private final a<LiveDataTransformer> permissionProvider;
  
  public TelephonySignalProviderFactory(a<SignalStore> storeProvider, a<SlotSource> signalSourceProvider, a<TelephonyManager> telephonyManagerProvider, a<LiveDataTransformer> permissionProvider) {
    this.storeProvider = storeProvider;
    this.signalSourceProvider = signalSourceProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.permissionProvider = permissionProvider;
  }
  
  @Override
  public TelephonySignalProvider get() {
    // Provider arguments are resolved at every call, in constructor order.
    return provideInstance(this.storeProvider.get(), this.signalSourceProvider.get(), this.telephonyManagerProvider.get(), this.permissionProvider.get());
  }
  
  public static TelephonySignalProviderFactory create(a<SignalStore> storeProvider, a<SlotSource> signalSourceProvider, a<TelephonyManager> telephonyManagerProvider, a<LiveDataTransformer> permissionProvider) {
    return new TelephonySignalProviderFactory(storeProvider, signalSourceProvider, telephonyManagerProvider, permissionProvider);
  }
  
  /**
   * Static entry point so the instance can be created without a factory; it always constructs a
   * new provider.
   */
  public static TelephonySignalProvider provideInstance(SignalStore store, SlotSource signalSource, TelephonyManager telephonyManager, LiveDataTransformer liveDataTransformer) {
    return new TelephonySignalProvider(store, signalSource, telephonyManager, liveDataTransformer);
  }
}
