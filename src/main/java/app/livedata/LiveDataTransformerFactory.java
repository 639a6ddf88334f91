/*
 * Dagger factory for LiveDataTransformer: get builds a new transformer from the provider's current
 * MainThreadDispatcher on every call, and newInstance builds one from a dispatcher passed in
 * directly.
 */
package app.livedata;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveDataTransformerFactory implements Factory<LiveDataTransformer> {
  private final Provider<MainThreadDispatcher> provider;

  public LiveDataTransformerFactory(Provider<MainThreadDispatcher> provider) {
    this.provider = provider;
  }

  public static LiveDataTransformerFactory create(Provider<MainThreadDispatcher> provider) {
    return new LiveDataTransformerFactory(provider);
  }

  public static LiveDataTransformer newInstance(MainThreadDispatcher dispatcher) {
    return new LiveDataTransformer(dispatcher);
  }

  @Override
  public LiveDataTransformer get() {
    return newInstance(provider.get());
  }
}
