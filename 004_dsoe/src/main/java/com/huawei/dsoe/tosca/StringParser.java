package com.huawei.dsoe.tosca;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * utility methods for parse string related object, such as string list, or dictionary of string, etc.
 */
public final class StringParser {
    private StringParser() {
        // no instance
    }

    /**
     * parse a string from raw representation
     *
     * @param context
     *            context
     * @param parentData
     *            data model of parent element
     * @param key
     *            key of string element
     * @return string value type
     */
    public static String parseRequired(JsonPathErrorCollector context, Map<?, ?> parentData,
                               String key) {
        // A missing key and a non-string value both report an error and return null.
        Object raw = parentData.get(key);
        if (raw == null) {
            context.reportError(key, "require string, can't be null");
            return null;
        } else if (raw instanceof String) {
            return (String) raw;
        } else {
            context.reportError(key, "require string");
        }
        return null;
    }

    /**
     * parse a string parameter that can be null
     *
     * @param context
     *            context
     * @param parentData
     *            data model of parent element
     * @param key
     *            key of string element
     * @return string value type, return null if parse error
     */
    public static String parseNullable(JsonPathErrorCollector context,
                                       Map<?, ?> parentData, String key) {
        // Unlike parseRequired, an absent key is not an error. A non-string value is reported and
        // gives null.
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof String) {
            return (String) raw;
        } else {
            context.reportError(key, "require string");
        }
        return null;
    }

    /**
     * parse a string list from parent element. It also accept the string that without list
     *
     * @param context
     *            context
     * @param parentData
     *            data of parent element
     * @param key
     *            key of the string list element
     * @return json model, return null if parse error
     */
    public static List<String> parseList(JsonPathErrorCollector context, Map<?, ?> parentData,
                                         String key) {
        // Example: "a" gives ["a"]. ["a", 1] gives ["a"] plus an error at key/1. Bad items are
        // dropped rather than kept as null.
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof List<?>) {
            List<?> rawList = (List<?>) raw;
            List<String> modelList = new ArrayList<>();
            int idx = 0;
            for (Object item : rawList) {
                if (item instanceof String) {
                    modelList.add((String) item);
                } else {
                    // The key is pushed only around the error, so the path reads key then index.
                    // idx counts original positions, dropped items included.
                    context.pushLocator(key);
                    context.reportError(idx, "require string");
                    context.popLocator();
                }
                idx++;
            }
            return modelList;
        } else if (raw instanceof String) {
            // make list when there is only one element
            List<String> modelList = new ArrayList<>();
            modelList.add((String) raw);
            return modelList;
        }
        context.reportError(key, "require list of string or string");
        return null;
    }

    /**
     * parse string value map
     *
     * @param context
     *            context
     * @param parentData
     *            data model of parent element
     * @param key
     *            key of map element
     * @return string map
     */
    public static Map<String, String> parseMap(JsonPathErrorCollector context, Map<?, ?> parentData,
                                           String key) {
        // Null values are kept as null entries. Non-string values are reported under key/entry and
        // left out of the map.
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof Map<?, ?>) {
            context.pushLocator(key);
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            Map<String, String> modelMap = new HashMap<>();
            for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
                String strKey = (String) entry.getKey();
                if (entry.getValue() == null) {
                    modelMap.put(strKey, null);
                } else if (entry.getValue() instanceof String) {
                    modelMap.put(strKey, (String) entry.getValue());
                } else {
                    context.reportError(strKey, "require string or null");
                }
            }
            context.popLocator();
            return modelMap;
        }
        context.reportError(key, "require map of string");
        return null;
    }

}
