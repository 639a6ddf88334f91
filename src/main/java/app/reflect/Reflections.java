/*
 * Static helpers for reading fields, invoking methods and dumping objects through reflection. Most
 * helpers turn failures into null, false or a default value instead of throwing. Member discovery
 * in getAllFields and getAllMethods goes through the Accessor held by Bootstrap.instance, so the
 * hierarchy walks use whichever implementation was selected. setFieldValue and
 * invokeDeclaredMethod call Class methods directly instead. dump builds a text report from those
 * walks and recurses into collections.
 */
package app.reflect;

import app.log.AppLog;
import app.parse.Bootstrap;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Reflections {

    public static final String TAG = "o";

    /**
     * baseClass stops the superclass walk: members of baseClass and its ancestors are left out.
     * Passing null walks up to and including Object.
     */
    public static String dump(Class<?> baseClass, Object obj) {
        if (obj == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Each element is dumped under its index. For example, a two-element list gives "0:"
        // followed by the first dump, then "1:" followed by the second. A null element prints as
        // null.
        if (obj instanceof Collection) {
            Collection coll = (Collection) obj;

            int i = 0;
            for (Object o : coll) {
                sb.append(i).append(":\n").append(dump(baseClass, o)).append("\n");
                i++;
            }

            return sb.toString();
        }

        Class<?> objectClass = obj.getClass();

        sb.append(objectClass.getSimpleName())
            .append("\n\n");
        sb.append("FIELDS\n\n");
        for (Field f : getAllFields(objectClass, baseClass)) {
            sb.append(f.getName())
                .append(" (")
                .append(f.getType())
                .append(") = ");

            try {
                f.setAccessible(true);
                // A null field value throws NullPointerException on toString and, like an access
                // failure, is printed as null.
                sb.append(f.get(obj).toString());
            } catch (Exception e) {
                sb.append("null");
            }

            sb.append("\n");
        }
        sb.append("METHODS\n\n");
        for (final Method m : getAllMethods(objectClass, baseClass)) {
            sb.append(m.getReturnType())
                    .append(" ")
                    .append(m.getName());

            sb.append("() = ");

            // only getters are invoked; null marks a successfully appended result
            String methodRes = "skipped";
            // Only methods named get* or is* are called, and all other methods are listed as
            // skipped. A getter that needs arguments fails in invoke and is shown as error.
            if (m.getName().startsWith("get") || m.getName().startsWith("is")) {
                methodRes = "error";
                try {
                    m.setAccessible(true);
                    // When the getter's result is non-null, the getter is invoked twice: once for
                    // the null test and once for the text.
                    sb.append(m.invoke(obj) == null ? "null" : m.invoke(obj).toString());
                    methodRes = null;
                } catch (Exception ignored) { }
            }

            if (methodRes != null) {
                sb.append(methodRes);
            }

            sb.append("\n");
        }

        return sb.toString();
    }

    public static Set<Field> getAllFields(Class<?> objectClass, Class<?> baseClass) {
        Accessor accessor = Bootstrap.instance.getAccessor();
        // The set keeps each Field once. Its iteration order is hash order, not declaration order,
        // so dump lists fields in that order.
        Set<Field> fields = new HashSet<>(Arrays.asList(accessor.getDeclaredFields(objectClass)));
        Class<?> superClass = objectClass.getSuperclass();
        // Recursion stops at the first superclass equal to baseClass, or after Object.
        if (superClass != null && !superClass.equals(baseClass)) {
            fields.addAll(getAllFields(superClass, baseClass));
        }
        return fields;
    }

    public static Integer getFieldInt(Field f, Object object) {
        Object ret = getFieldValue(f, object);
        // Field.get boxes an int field to Integer, so it passes this check. A long or short value
        // gives null.
        if (ret instanceof Integer) {
            return (Integer) ret;
        }

        return null;
    }

    public static Integer invokeMethodInt(Method m, Object object) {
        Object ret = invokeMethod(m, object);
        if (ret instanceof Integer) {
            return (Integer) ret;
        }

        return null;
    }

    public static Set<Method> getAllMethods(Class<?> objectClass, Class<?> baseClass) {
        Accessor accessor = Bootstrap.instance.getAccessor();
        // Same walk as getAllFields. An overridden method appears once per declaring class,
        // because Method equality includes the declaring class.
        Set<Method> fields = new HashSet<>(Arrays.asList(accessor.getDeclaredMethods(objectClass)));
        Class<?> superClass = objectClass.getSuperclass();
        if (superClass != null && !superClass.equals(baseClass)) {
            fields.addAll(getAllMethods(superClass, baseClass));
        }
        return fields;
    }

    public static Object getFieldValue(Field f, Object object) {
        if (f == null) return null;

        // setAccessible runs outside the try, so if access is refused the exception reaches the
        // caller instead of becoming null.
        f.setAccessible(true);
        Object ret;

        try {
            ret = f.get(object);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Could not get Field `" + f.getName() + "`.", e);
            ret = null;
        }

        return ret;
    }

    public static <T> T getFieldValueAs(Field f, Object object, Class<T> clazz) {
        Object fieldValue = getFieldValue(f, object);
        // isInstance is false for null, so a missing value and a value of another type both give
        // null.
        return clazz.isInstance(fieldValue) ? clazz.cast(fieldValue) : null;
    }

    public static Object invokeMethod(Method m, Object object) {
        if (m == null) {
            return null;
        }

        m.setAccessible(true);

        Object ret = null;

        try {
            // Only no-argument methods can succeed here. Anything thrown, including the target's
            // own exception wrapped in InvocationTargetException, is logged and gives null.
            ret = m.invoke(object);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Could not call Method `" + m.getName() + "`.", e);
        }

        return ret;
    }

    /**
     * Unlike the other helpers, this one lets lookup and invocation exceptions reach the caller.
     * It searches only clazz itself, not its superclasses, and throws ClassCastException if the
     * result is not a returnTypeClass.
     */
    public static <T, P, R> R invokeDeclaredMethod(final Class<T> clazz, String name, T object, Class<P> parameterTypeClass, P paramValue, Class<R> returnTypeClass) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Method method = clazz.getDeclaredMethod(name, parameterTypeClass);
        method.setAccessible(true);
        return returnTypeClass.cast(method.invoke(object, paramValue));
    }

    /**
     * No setAccessible call is made here, so a non-public method fails the access check and yields
     * defaultVal. A result of the wrong type does the same.
     */
    public static <R> R invokeSafely(Object o, Method m, Class<R> returnTypeClass, R defaultVal, Object... args) {
        if (m == null) {
            return defaultVal;
        } else {
            try {
                return returnTypeClass.cast(m.invoke(o, args));
            } catch (Exception e) {

            }

            return defaultVal;
        }
    }

    /**
     * Looks up fieldName on the given class only, not its superclasses, and writes value into
     * config. Returns false on any lookup, access or type failure.
     */
    public static boolean setFieldValue(Class instance, String fieldName, Object config, Object value) {
        boolean result = true;
        try {
            Field field = instance.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(config, value);
        } catch (Exception e) {
            AppLog.debugWithThrowable(TAG, "Error setting field " + fieldName, e);
            result = false;
        }

        return result;
    }
}
