/*
 * Builds a copy of a nested template in which each string equal to a key of bindValues is replaced
 * by the bound value; other leaf values are returned as they are.
 */
package com.huawei.dsoe.ruleengine.drools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ReplaceVarWithValue {
    private final Map<String, Object> bindValues;

    Object replace(Object tpl) {
        if (tpl instanceof Map) {
            Map<?, ?> mapTpl = (Map<?, ?>) tpl;
            // The copy is a TreeMap, so keys come out sorted and must be mutually comparable.
            Map<Object, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> item : mapTpl.entrySet()) {
                copy.put(item.getKey(), replace(item.getValue()));
            }
            return copy;
        }
        if (tpl instanceof List) {
            List<?> listTpl = (List<?>) tpl;
            List<Object> copy = new ArrayList<>(listTpl.size());
            for (Object item : listTpl) {
                copy.add(replace(item));
            }
            return copy;
        }
        if (tpl instanceof String) {
            // Only whole strings match: "$x" is replaced but "id $x" is not.
            return bindValues.getOrDefault(tpl, tpl);
        }
        return tpl;
    }

    ReplaceVarWithValue(Map<String, Object> bindValues) {
        this.bindValues = bindValues;
    }
}
