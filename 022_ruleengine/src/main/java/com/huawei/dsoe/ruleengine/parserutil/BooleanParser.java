package com.huawei.dsoe.ruleengine.parserutil;

import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.Map;

/**
 * Parses booleans from JSON values.
 *
 */
public final class BooleanParser {
    private BooleanParser() {
    }

    /**
     * Parse a nullable boolean from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The boolean key location
     * @return The boolean, or `null` if it is omitted or invalid in JSON value
     */
    public static Boolean parseNullable(JsonPathErrorCollector context, Map<?, ?> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            return null;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        context.reportError(key, "Require boolean.");
        return null;
    }
}
