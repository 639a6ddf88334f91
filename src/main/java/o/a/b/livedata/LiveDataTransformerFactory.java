package o.a.b.livedata;

import f.a.c_2;

import h.a.a;

/**
 * Provider that builds a new LiveDataTransformer on each get.
 */
public final class LiveDataTransformerFactory implements c_2<LiveDataTransformer> {
  private final a<MainThreadDispatcher> provider;

  public LiveDataTransformerFactory(a<MainThreadDispatcher> provider) {
    this.provider = provider;
  }

  public static LiveDataTransformerFactory create(a<MainThreadDispatcher> provider) {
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
