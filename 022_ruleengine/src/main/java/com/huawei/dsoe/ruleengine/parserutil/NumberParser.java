package com.huawei.dsoe.ruleengine.parserutil;

import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.Map;

/**
 * Parses numbers from JSON values.
 *
 */
public final class NumberParser {
    private NumberParser() {
    }

    /**
     * Parse a generic number (integer or float) from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The number key location
     * @return The number, or `null` if it is omitted or invalid in JSON value
     */
    public static Number parseNumber(JsonPathErrorCollector context, Map<String, Object> jsonValue, String key) {
        Object val = jsonValue.get(key);
        // A missing key and an explicit null are treated alike: no error, null result.
        if (val == null) {
            return null;
        }
        // Any Number subtype passes, e.g. 3, 3L or 2.5; no range or precision check is done.
        if (val instanceof Number) {
            return (Number) val;
        }
        context.reportError(key, "Require number, integer or float.");
        return null;
    }

    /**
     * Parse an integer from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The integer key location
     * @return The integer, or `null` if it is omitted or invalid in JSON value
     */
    public static Integer parseInteger(JsonPathErrorCollector context, Map<String, Object> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            return null;
        }
        // Only Integer is accepted: a whole value that Jackson reads as Long, such as 3000000000,
        // or a float such as 2.0 is reported as an error.
        if (val instanceof Integer) {
            return (Integer) val;
        }
        context.reportError(key, "Require integer.");
        return null;
    }
}
