// Stand-in for the Tencent Matrix fork's ReflectUtils (not served in this form): reflective field
// lookup and method call, searching the class and its superclasses.
package com.tencent.matrix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The named field made accessible, or null when the class is null or has no such field. */
    public static Field getField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Calls the named method taking args.length parameters on instance (null for static). */
    public static Object invoke(Class<?> clazz, String name, Object instance, Object... args) throws Exception {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(instance, args);
                }
            }
        }
        throw new NoSuchMethodException(clazz + "." + name);
    }
}
