/*
 * Wraps another Accessor and memoizes class lookups and single-member lookups in three HashMaps,
 * so the delegate is asked once per distinct key. getDeclaredMethods and getDeclaredFields are
 * forwarded without caching. A lookup that fails is cached as null, so a miss is never retried
 * through this instance. The maps are plain HashMaps, and no method synchronizes on them.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class CachingAccessor implements Accessor {
  private final Accessor delegate;
  private final Map<CacheKey, Method> methodCache;
  private final Map<CacheKey, Field> fieldCache;
  private final Map<String, Class<?>> classCache;

  public CachingAccessor(Accessor delegate) {
    this.delegate = delegate;

    methodCache = new HashMap<>();
    fieldCache = new HashMap<>();
    classCache = new HashMap<>();
  }

  /**
   * Uses containsKey rather than testing get for null, so a stored null counts as a hit. For
   * example, findClass on a missing name calls the delegate once and stores null, and later calls
   * return null without asking again.
   */
  private <K, V> V getOrCompute(Map<K, V> map, K key, Loader<K, V> compute) {
    if (map.containsKey(key)) {
      return map.get(key);
    }

    V value = compute.apply(key);
    map.put(key, value);

    return value;
  }

  private CacheKey newCacheKey(Class<?> c, String field, Class<?>... fieldTypes) {
    return new CacheKey(c, field, fieldTypes);
  }

  private Class loadClass(String className) {
    return delegate.findClass(className);
  }

  private Field loadField(Class<?> clazz, String name, CacheKey key) {
    return delegate.getDeclaredField(clazz, name);
  }

  private Method loadMethod(Class<?> c, String name, Class[] cl, CacheKey key) {
    return delegate.getDeclaredMethod(c, name, cl);
  }

  @Override
  public Method[] getDeclaredMethods(Class<?> clazz) {
    return delegate.getDeclaredMethods(clazz);
  }

  @Override
  public Method getDeclaredMethod(final Class<?> c, final String name, final Class<?>... parameterTypes) {
    // The key includes the parameter-type array, so overloads such as name(int) and name(String)
    // are cached as separate entries.
    return getOrCompute(methodCache, newCacheKey(c, name, parameterTypes), key -> loadMethod(c, name, parameterTypes, key));
  }

  @Override
  public Class<?> findClass(String className) {
    return getOrCompute(classCache, className, key -> loadClass(key));
  }

  @Override
  public Field getDeclaredField(final Class<?> clazz, final String name) {
    // With no varargs passed, the key gets an empty parameter-type array, and Arrays.equals treats
    // any two empty arrays as equal. So field keys match on owner and name alone.
    return getOrCompute(fieldCache, newCacheKey(clazz, name), key -> loadField(clazz, name, key));
  }

  @Override
  public Field[] getDeclaredFields(Class<?> clazz) {
    return delegate.getDeclaredFields(clazz);
  }

  public interface Loader<T, R> {
    R apply(T t);
  }

  /**
   * Value key for the member caches. Owner and name are compared with equals, and parameter types
   * element by element, so two separately built arrays holding the same classes match.
   */
  private static class CacheKey{
    private final Class<?> owner;
    private final String name;
    private final Class[] paramTypes;

    private CacheKey(Class<?> owner, String name, Class[] paramTypes) {
      this.owner = owner;
      this.name = name;
      this.paramTypes = paramTypes;
    }

    private static boolean objectsEqual(Object a, Object b) {
      // Null-tolerant equality: two nulls are equal, and a null against a non-null is not.
      return a == b || (a != null && a.equals(b));
    }

    private static int hashAll(Object... thing) {
      return Arrays.hashCode(thing);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CacheKey cacheKey = (CacheKey) o;

      return  objectsEqual(owner, cacheKey.owner) &&
              objectsEqual(name, cacheKey.name) &&
              Arrays.equals(paramTypes, cacheKey.paramTypes);

    }


    @Override
    public int hashCode() {
      // Hashes owner and name together, then mixes in the element-wise array hash. This keeps
      // hashCode consistent with the equals above.
      int result = hashAll(owner, name);
      result = 31 * result + Arrays.hashCode(paramTypes);
      return result;
    }
  }
}
