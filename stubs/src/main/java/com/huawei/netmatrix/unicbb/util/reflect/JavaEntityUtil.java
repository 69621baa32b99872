/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.reflect.JavaEntityUtil, written from
 * its callers in this project. Reflection on plain Java entities: list every instance field of a class and its
 * superclasses, read a field by name and write a field.
 */
package com.huawei.netmatrix.unicbb.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class JavaEntityUtil {
    private JavaEntityUtil() {
    }

    /**
     * The non-static fields of the class and its superclasses, the class's own first.
     */
    public static List<Field> getAllField(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The value of the named field (declared on the object's class or a superclass); null when there is none.
     */
    public static Object getFieldValue(String fieldName, Object target) {
        if (target == null) {
            return null;
        }
        Field field = ReflectionUtil.findField(target.getClass(), fieldName);
        if (field == null) {
            return null;
        }
        return ReflectionUtil.read(field, target);
    }

    public static void setFieldValue(Field field, Object target, Object value) {
        ReflectionUtil.write(field, target, value);
    }
}
