/*
 * Part of the API server stand-in: fills the app's dto classes (com.dw.btime.dto...), which carry only
 * the getters the app reads, by field name. A name the dto doesn't declare fails at once, so the server
 * answers only in the form the app reads.
 */
package com.dw.stubserver;

import java.lang.reflect.Field;

public final class Dto {
    private Dto() {
    }

    /** A new dto with the given fields: make(HostRes.class, "country", "US", "countryPhoneCode", "1"). */
    public static <T> T make(Class<T> type, Object... namesAndValues) {
        try {
            T obj = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                set(obj, (String) namesAndValues[i], namesAndValues[i + 1]);
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make " + type.getName(), e);
        }
    }

    /** Sets a field, declared in the class or a superclass; numbers are converted to the field's type. */
    public static <T> T set(T obj, String name, Object value) {
        Field f = field(obj.getClass(), name);
        try {
            f.set(obj, convert(f.getType(), value));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** A field's value, declared in the class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <V> V get(Object obj, String name) {
        try {
            return (V) field(obj.getClass(), name).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }

    private static Object convert(Class<?> type, Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == Long.class || type == long.class) {
            return n.longValue();
        } else if (type == Integer.class || type == int.class) {
            return n.intValue();
        } else if (type == Float.class || type == float.class) {
            return n.floatValue();
        } else if (type == Double.class || type == double.class) {
            return n.doubleValue();
        }
        return value;
    }
}
