/*
 * Performs lookups by invoking java.lang.Class's own methods through Method handles fetched once
 * in the constructor, after calling HiddenApiBypass.addHiddenApiExemptions. Each lookup returns
 * null if a handle it needs is missing, if the class argument is null, or if the call throws.
 * Every guard also requires forNameMethod, so without it every lookup returns null. Single methods
 * and fields are made accessible before being returned.
 */
package app.reflect;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ReflectiveAccessor implements Accessor {
    private final Method forNameMethod;
    private final Method getDeclaredMethodMethod;
    private final Method getDeclaredFieldMethod;
    private final Method getDeclaredMethodsMethod;
    private final Method getDeclaredFieldsMethod;

    /**
     * Exemptions are requested before the handles are looked up. A LinkageError from the library
     * is swallowed so construction still completes.
     */
    public ReflectiveAccessor() {
        try {
            HiddenApiBypass.addHiddenApiExemptions("");
        } catch (LinkageError e) {
            // The bypass runs only on ART; a host JVM has no hidden-API policy to lift.
        }
        forNameMethod               = lookupMethod("forName", String.class);
        // The varargs parameter of getDeclaredMethod is matched as Class[].class.
        getDeclaredMethodMethod     = lookupMethod("getDeclaredMethod", String.class, Class[].class);
        getDeclaredFieldMethod      = lookupMethod("getDeclaredField", String.class);
        getDeclaredMethodsMethod    = lookupMethod("getDeclaredMethods");
        getDeclaredFieldsMethod     = lookupMethod("getDeclaredFields");
    }

    /**
     * Class.getMethod finds public methods only. A name that is not found leaves its handle null
     * instead of failing construction.
     */
    private Method lookupMethod(String name, Class<?>... parameterTypes) {
        try {
            return Class.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException nse) {
            return null;
        }
    }

    @Override
    public Method[] getDeclaredMethods(final Class<?> c) {
        if (forNameMethod != null && getDeclaredMethodsMethod != null) {
            if (c == null) {
              return null;
            }
            try {
                return (Method[]) getDeclaredMethodsMethod.invoke(c);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public Method getDeclaredMethod(final Class<?> cl, final String methodName, Class<?>... parameterTypes) {
        if (forNameMethod != null && getDeclaredMethodMethod != null) {
            if (cl == null) {
                return null;
            }
            try {
                // The varargs array is passed as a single argument so it fills the Class[]
                // parameter. A missing method arrives as InvocationTargetException and is caught.
                final Method method = (Method) getDeclaredMethodMethod.invoke(cl, methodName,parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (final Exception ignored) {}
        }
        return null;
    }

    @Override
    public Class<?> findClass(final String className) {
        // The guard also checks getDeclaredMethodMethod, so findClass returns null when that
        // handle is missing, even if forNameMethod exists.
        if (forNameMethod != null && getDeclaredMethodMethod != null) {
            try {
                // forName is static, so invoke is given null as its receiver.
                return (Class<?>) forNameMethod.invoke(null, className);
            } catch (Exception ignored) {}
        }
        return null;
    }

    @Override
    public Field getDeclaredField(final Class<?> cl, final String str) {
        if (forNameMethod != null && getDeclaredFieldMethod != null) {
            if (cl == null){
              return null;
            }
            try {
                final Field field = (Field) getDeclaredFieldMethod.invoke(cl, str);
                // Because the field is already accessible, callers can read private fields without
                // calling setAccessible themselves. If making it accessible throws, the result is
                // null.
                field.setAccessible(true);
                return field;
            } catch (final Exception ignored) {}
        }
        return null;
    }

    @Override
    public Field[] getDeclaredFields(final Class<?> c) {
        if (forNameMethod != null && getDeclaredFieldsMethod != null){
            if (c == null){
              return null;
            }
            try {
              return (Field[]) getDeclaredFieldsMethod.invoke(c);
            } catch (Exception e) {}
        }
        return null;
    }

}
