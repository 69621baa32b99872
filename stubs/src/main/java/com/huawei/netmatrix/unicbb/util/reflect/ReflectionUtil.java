/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.reflect.ReflectionUtil, written from
 * its callers in this project. Reads and writes an object's field by name (declared on its class or a
 * superclass). A field that does not exist reads as null and is not written; a value of the wrong type gives
 * IllegalArgumentException.
 */
package com.huawei.netmatrix.unicbb.util.reflect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Field;

public final class ReflectionUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionUtil.class);

    private ReflectionUtil() {
    }

    public static Object getFieldValue(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        Field field = findField(target.getClass(), fieldName);
        if (field == null) {
            LOGGER.warn("Field {} not found in {}.", fieldName, target.getClass().getName());
            return null;
        }
        return read(field, target);
    }

    public static void setFieldValue(Object target, String fieldName, Object value) {
        if (target == null) {
            return;
        }
        Field field = findField(target.getClass(), fieldName);
        if (field == null) {
            LOGGER.warn("Field {} not found in {}.", fieldName, target.getClass().getName());
            return;
        }
        write(field, target, value);
    }

    static Field findField(Class<?> clazz, String fieldName) {
        if (fieldName == null) {
            return null;
        }
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                return type.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    static Object read(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("read field " + field.getName() + " failed", e);
        }
    }

    static void write(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("write field " + field.getName() + " failed", e);
        }
    }
}
