/*
 * Converts values read from a parent map into strings. A String is kept as is, a Boolean or Number
 * goes through toString, and any other type is reported to the shared error collector under its
 * key. parseNullable handles one field and parseMap handles a nested map of fields; both return
 * null when the key is absent or the value cannot be used.
 */
package com.huawei.dsoe.fulfillment.common.parser;

import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 将string/boolean/number替换为string的解析器
 */
public final class StringParser {
    private StringParser() {
    }

    public static String parseNullable(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        }

        // For example Boolean.TRUE gives "true", Integer 42 gives "42" and 1.5 gives "1.5"; a list
        // or map gives null and leads to the error report below.
        String value = parseString(raw);
        if (value != null) {
            return value;
        }

        context.reportError(key, "require string");
        return null;
    }

    public static Map<String, String> parseMap(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        }
        if (raw instanceof Map) {
            // Entry errors are reported between this push and the popLocator below, which runs
            // after the loop so the collector's locator stays balanced.
            context.pushLocator(key);
            Map<String, Object> rawMap = CastUtil.castMap(raw);
            Map<String, String> modelMap = new HashMap<>();

            for (Map.Entry<String, Object> entry : rawMap.entrySet()) {
                String strKey = entry.getKey();
                if (entry.getValue() == null) {
                    modelMap.put(strKey, null);
                    continue;
                }

                String value = parseString(entry.getValue());
                if (value != null) {
                    modelMap.put(strKey, value);
                    continue;
                }
                // An entry of another type is reported and left out, so the returned map can hold
                // fewer keys than the input map.
                context.reportError(strKey, "require string or null");
            }
            context.popLocator();
            return modelMap;
        }

        context.reportError(key, "require map of string");
        return null;
    }

    private static String parseString(Object raw) {
        if (raw instanceof String) {
            return (String) raw;
        }
        if (raw instanceof Boolean || raw instanceof Number) {
            return raw.toString();
        }
        return null;
    }
}
