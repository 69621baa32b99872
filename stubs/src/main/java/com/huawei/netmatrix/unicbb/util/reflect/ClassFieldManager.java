/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.reflect.ClassFieldManager, written from
 * its callers in this project. Finds a class's field by name (on the class or a superclass) and keeps what it
 * found per class.
 */
package com.huawei.netmatrix.unicbb.util.reflect;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassFieldManager {
    private static final ClassFieldManager INSTANCE = new ClassFieldManager();

    private final Map<Class<?>, Map<String, Optional<Field>>> cache = new ConcurrentHashMap<>();

    private ClassFieldManager() {
    }

    public static ClassFieldManager getInstance() {
        return INSTANCE;
    }

    /**
     * The field of that name, or null when the class has none.
     */
    public Field getFiled(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        return cache.computeIfAbsent(clazz, key -> new ConcurrentHashMap<>())
            .computeIfAbsent(fieldName, name -> Optional.ofNullable(ReflectionUtil.findField(clazz, name)))
            .orElse(null);
    }
}
