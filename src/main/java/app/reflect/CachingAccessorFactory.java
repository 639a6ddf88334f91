package app.reflect;

import f.a.c_2;
import h.a.a;

/**
 * Each get builds a new caching wrapper with its own empty caches around a freshly provided
 * accessor.
 */
public final class CachingAccessorFactory implements c_2<CachingAccessor> {
  private final a<Accessor> provider;

  public CachingAccessorFactory(a<Accessor> provider) {
    this.provider = provider;
  }

  public static CachingAccessorFactory create(a<Accessor> provider) {
    return new CachingAccessorFactory(provider);
  }

  public static CachingAccessor provideCachingAccessor(Accessor delegate) {
    return new CachingAccessor(delegate);
  }

  @Override
  public CachingAccessor get() {
    return provideCachingAccessor(provider.get());
  }
}
