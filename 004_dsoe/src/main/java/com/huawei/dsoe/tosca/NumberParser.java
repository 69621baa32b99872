/*
 * Static helpers that read one key from a parsed map and check its type. A mismatch is reported
 * under that key, and the helper returns null, or 0 for parseInt.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Map;

public final class NumberParser {


    private NumberParser() {

    }


    public static Number parseNumber(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof Number) {
            return (Number) raw;
        } else {
            context.reportError(key, "require number, integer or float");
            return null;
        }
    }

    /**
     * Accepts only boxed Integer values. A Long such as 5L or a Double such as 3.0 is reported as
     * not an integer, while parseNumber accepts both.
     */
    public static Integer parseInteger(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof Integer) {
            return (Integer) raw;
        } else {
            context.reportError(key, "require integer");
            return null;
        }
    }

    /**
     * Yields 0 both for a missing key and for a rejected value, so a result of 0 cannot tell
     * absence from an explicit 0.
     */
    public static int parseInt(JsonPathErrorCollector context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return 0;
        } else if (raw instanceof Integer) {
            return (Integer) raw;
        } else {
            context.reportError(key, "require integer");
            return 0;
        }
    }
}
