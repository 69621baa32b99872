package com.huawei.dsoe.ruleengine.parserutil;

import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses strings, string lists and string maps from JSON values.
 *
 */
public final class StringParser {

    private StringParser() {
    }

    /**
     * Parse a required string from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The string key location
     * @return The string, or `null` (with an error reported) if it is omitted or invalid in JSON value
     */
    public static String parseRequired(JsonPathErrorCollector context, Map<?, ?> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            // Unlike parseNullable, an absent key and an explicit null both count as errors here.
            context.reportError(key, "Require string, can't be null.");
            return null;
        }
        if (val instanceof String) {
            return (String) val;
        }
        context.reportError(key, "Require string.");
        return null;
    }

    /**
     * Parse a nullable string from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The string key location
     * @return The string, or `null` if it is omitted in JSON value
     */
    public static String parseNullable(JsonPathErrorCollector context, Map<?, ?> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            return null;
        }
        if (val instanceof String) {
            return (String) val;
        }
        context.reportError(key, "Require string.");
        return null;
    }

    /**
     * Parse a string list from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The string list key location
     * @return The string list, or `null` if it is omitted in JSON value
     */
    public static List<String> parseList(JsonPathErrorCollector context, Map<?, ?> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            return null;
        }

        // Process a list of string
        if (val instanceof List) {
            List<?> jsonList = (List<?>) val;
            List<String> modelList = new ArrayList<>();

            // idx counts every element, good or bad, so a reported position matches the source
            // index, e.g. ["a", 5] reports index 1.
            int idx = 0;
            for (Object obj : jsonList) {
                if (obj instanceof String) {
                    modelList.add((String) obj);
                } else {
                    // Push the key so the element error lands under the list's path, then pop so
                    // later reports use the caller's locator again.
                    context.pushLocator(key);
                    context.reportError(idx, "Require string.");
                    context.popLocator();
                }
                idx++;
            }
            // Non-string elements are dropped, so the result can be shorter than the input; it is
            // never null on this branch.
            return modelList;
        } else if (val instanceof String) {
            // if the json-list only contains one string, it can be simplified as a single string
            List<String> modelList = new ArrayList<>();
            modelList.add((String) val);
            return modelList;
        }
        context.reportError(key, "Require list of string or string.");
        return null;
    }

    /**
     * Parse a string map from a JSON value
     *
     * @param context   The `JsonPathErrorCollector` error context
     * @param jsonValue The JSON value to be parsed
     * @param key       The string map key location
     * @return The <String, String> map, or `null` if it is omitted in JSON value
     */
    public static Map<String, String> parseMap(JsonPathErrorCollector context, Map<?, ?> jsonValue, String key) {
        Object val = jsonValue.get(key);
        if (val == null) {
            return null;
        }

        if (val instanceof Map) {
            // Pushed once for the whole map so every entry error is placed under this key; it must
            // be popped before returning.
            context.pushLocator(key);
            Map<?, ?> jsonMap = (Map<?, ?>) val;
            Map<String, String> modelMap = new HashMap<>();

            for (Map.Entry<?, ?> entry : jsonMap.entrySet()) {
                // Keys are cast to String; a non-string key throws ClassCastException rather than
                // being reported.
                String entryKey = (String) entry.getKey();
                // Explicit null values are kept as entries, so containsKey still tells a null
                // value apart from an absent key.
                if (entry.getValue() == null) {
                    modelMap.put(entryKey, null);
                } else if (entry.getValue() instanceof String) {
                    modelMap.put(entryKey, (String) entry.getValue());
                } else {
                    // Invalid entries are skipped, but the remaining valid entries are still
                    // returned.
                    context.reportError(entryKey, "Require string or null.");
                }
            }
            context.popLocator();
            return modelMap;
        }
        context.reportError(key, "Require map of string.");
        return null;
    }
}
