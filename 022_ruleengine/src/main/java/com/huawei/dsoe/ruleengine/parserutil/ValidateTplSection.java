package com.huawei.dsoe.ruleengine.parserutil;

import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;

import java.util.Collection;
import java.util.Map;

/**
 * Validates the keys of a template section.
 *
 */
public final class ValidateTplSection {
    private ValidateTplSection() {
    }

    /**
     * Check the keys of one node, report error for every invalidate key
     *
     * @param context  The error collector
     * @param tplValue The YAML node value
     * @param keys     The valid keys
     */
    public static void checkInvalidate(JsonPathErrorCollector context, Map<?, ?> tplValue, Collection<String> keys) {
        // Each unknown key gets its own error; keys are cast to String, so a non-string key throws
        // instead.
        for (Object key : tplValue.keySet()) {
            if (!keys.contains((String) key)) {
                context.reportError((String) key, "Unknown parameter.");
            }
        }
    }

    /**
     * Check the keys of one node, return true if there is invalidate key
     *
     * @param tplValue The YAML node value
     * @param keys     The valid keys
     * @return true if there is invalidate key
     */
    public static boolean hasInvalidate(Map<?, ?> tplValue, Collection<String> keys) {
        // Stops at the first unknown key and reports nothing, for callers that only need a yes or
        // no answer.
        for (Object key : tplValue.keySet()) {
            if (!keys.contains((String) key)) {
                return true;
            }
        }
        return false;
    }
}
