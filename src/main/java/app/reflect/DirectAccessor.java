/*
 * Performs lookups by calling Class methods directly. Any failure becomes a null result and is
 * logged only at verbose level.
 */
package app.reflect;

import app.log.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DirectAccessor implements Accessor {

    private static final String TAG = "h";

    public DirectAccessor() {}

    @Override
    public Method[] getDeclaredMethods(final Class<?> c) {
        // A null class returns null here explicitly. In the single-member lookups below, a null
        // class instead throws inside the try and also ends as null.
        if (c == null) {
            return null;
        }
        return c.getDeclaredMethods();
    }

    @Override
    public Method getDeclaredMethod(final Class<?> cl, final String method, Class<?>... parameterTypes) {
        try {
            // A missing method throws NoSuchMethodException, which is logged and turned into null.
            // The returned method is not made accessible.
            return cl.getDeclaredMethod(method, parameterTypes);
        } catch (final Exception ignored) {
            AppLog.verbose(TAG, "getDeclaredMethod: " + ignored.getMessage());
        }
        return null;
    }

    @Override
    public Class<?> findClass(final String name) {
        try {
            // A name that cannot be found throws ClassNotFoundException, which is caught and
            // returned as null.
            return Class.forName(name);
        } catch (final Exception ignored) {
            AppLog.verbose(TAG, "Class for name " + ignored.getMessage());
        }
        return null;
    }

    @Override
    public Field getDeclaredField(final Class<?> cl, final String field) {
        try {
            return cl.getDeclaredField(field);
        } catch (final Exception ignored) {
            AppLog.verbose(TAG, "getDeclaredField: " + ignored.getMessage());
        }
        return null;
    }

    @Override
    public Field[] getDeclaredFields(final Class<?> c) {
        if (c == null){
            return null;
        }
        return c.getDeclaredFields();
    }
}
