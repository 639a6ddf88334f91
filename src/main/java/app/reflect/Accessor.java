/*
 * Abstracts finding classes and declared methods and fields so callers can switch how the lookup
 * is done without changing their own code.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface Accessor {
    Method[] getDeclaredMethods(final Class<?> c);

    Method getDeclaredMethod(final Class<?> cl, final String method, Class<?>... parameterTypes);

    Class<?> findClass(final String name);

    Field getDeclaredField(final Class<?> cl, final String field);

    Field[] getDeclaredFields(final Class<?> c);
}
