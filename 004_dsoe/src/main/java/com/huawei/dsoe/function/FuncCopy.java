/*
 * Recursively copies a tree of lists and maps whose leaves may be Function objects, so the copy
 * can be changed without touching the original containers or functions. deepCopy dispatches on the
 * runtime type. Functions are copied by their own deepCopy and keep the original locator. Lists
 * and maps are rebuilt element by element, and any other value is returned as the same reference.
 * mapDeepCopy and listDeepCopy are typed entry points that add a null check and then recurse
 * through deepCopy.
 */
package com.huawei.dsoe.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * \ingroup compiler
 */

public final class FuncCopy {
    private static final Logger LOGGER = LoggerFactory.getLogger(FuncCopy.class);

    /**
     * 静态方法类，构造函数设置为private
     */
    private FuncCopy() {

    }

    /**
     * @param jsonPlusFunc 输入需要被拷贝的fun
     * @return 拷贝成功后的fun
     */
    public static Object deepCopy(Object jsonPlusFunc) {
        if (jsonPlusFunc instanceof Function) {
            try {
                Function oldFunc = (Function) jsonPlusFunc;
                Function newFunc = oldFunc.deepCopy();
                // The locator is set here so the copy reports errors at the same place as the
                // original, whatever the subclass deepCopy did with it.
                newFunc.setAbsLocator(oldFunc.getAbsLocator());
                return newFunc;
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.error("deep copy function failed, there must error in code!", e);
                // A failing copy yields null in place of the function rather than propagating, so
                // callers may find null entries inside copied lists or maps.
                return null;
            }
        } else if (jsonPlusFunc instanceof List) {
            List<?> oldList = (List<?>) jsonPlusFunc;
            List<Object> newList = new ArrayList<>(oldList.size());
            for (Object item : oldList) {
                newList.add(deepCopy(item));
            }
            return newList;
        } else if (jsonPlusFunc instanceof Map) {
            Map<?, ?> oldMap = (Map<?, ?>) jsonPlusFunc;
            Map<Object, Object> newMap = new HashMap<>(oldMap.size());
            for (Map.Entry<?, ?> entry : oldMap.entrySet()) {
                // Keys are shared with the original and only values are copied; the result is
                // always a HashMap regardless of the source map type.
                newMap.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return newMap;
        }
        // Strings, numbers, null and other leaves are returned as-is, so they are shared between
        // the original and the copy.
        return jsonPlusFunc;
    }

    /**
     * @param jsonPlusFunc 输入需要被拷贝的Map
     * @return 拷贝后的map
     */
    public static Map<String, Object> mapDeepCopy(Map<String, Object> jsonPlusFunc) {
        // Null input gives null rather than an empty map.
        if (jsonPlusFunc == null) {
            return null;
        }
        Map<String, Object> newMap = new HashMap<>(jsonPlusFunc.size());
        for (Map.Entry<String, Object> entry : jsonPlusFunc.entrySet()) {
            newMap.put(entry.getKey(), deepCopy(entry.getValue()));
        }
        return newMap;
    }

    /**
     * @param jsonPlusFunc 输入需要被拷贝的list
     * @return 拷贝后的list
     */
    public static List<Object> listDeepCopy(List<?> jsonPlusFunc) {
        if (jsonPlusFunc == null) {
            return null;
        }
        List<Object> newList = new ArrayList<>(jsonPlusFunc.size());
        for (Object item : jsonPlusFunc) {
            newList.add(deepCopy(item));
        }
        return newList;
    }
}
