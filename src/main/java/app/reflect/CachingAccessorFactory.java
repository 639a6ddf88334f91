/*
 * Dagger-style factory that wraps whatever Accessor its provider returns in a new CachingAccessor
 * on each get(). Each instance it returns therefore starts with empty caches.
 */
package app.reflect;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CachingAccessorFactory implements Factory<CachingAccessor> {
  private final Provider<Accessor> provider;

  public CachingAccessorFactory(Provider<Accessor> provider) {
    this.provider = provider;
  }

  public static CachingAccessorFactory create(Provider<Accessor> provider) {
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
