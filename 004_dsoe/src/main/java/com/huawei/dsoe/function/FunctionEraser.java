/*
 * Removes function calls from parsed JSON-like data, in place. A value counts as a call when it is
 * a map with exactly one entry whose key is a name in funcPrototypes. erase clears such a map when
 * it is passed directly. Otherwise deepParse walks nested maps and lists and replaces each call
 * with null in its container, without descending into it. For example, with "f" registered,
 * {"a":[{"f":1},2]} becomes {"a":[null,2]}.
 */
package com.huawei.dsoe.function;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class FunctionEraser {
    private final Map<String, Function> funcPrototypes;

    public FunctionEraser(Map<String, Function> funcSet) {
        this.funcPrototypes = funcSet;
    }

    public void erase(Object rawFunc) {
        if (isFunction(rawFunc)) {
            ((Map<?, ?>) rawFunc).clear();
        } else {
            deepParse(rawFunc);
        }
    }

    @SuppressWarnings({"unchecked","rawtypes"})
    private void deepParse(Object rawFunc) {
        if (rawFunc instanceof Map) {
            Map<Object, Object> mapData = (Map<Object, Object>) rawFunc;
            for (Map.Entry<?, ?> entry : mapData.entrySet()) {
                if (isFunction(entry.getValue())) {
                    // Entry.setValue replaces the value without changing the map's structure, so
                    // the entry-set iteration stays valid.
                    entry.setValue(null);
                } else {
                    deepParse(entry.getValue());
                }
            }
        } else if (rawFunc instanceof List) {
            List<Object> listData= (List<Object>) rawFunc;
            ListIterator<?> iterator = listData.listIterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (isFunction(next)) {
                    ((ListIterator)iterator).set(null);
                } else {
                    deepParse(next);
                }
            }
        }
    }

    private boolean isFunction(Object data) {
        if (data instanceof Map) {
            Map<?, ?> mapData = (Map<?, ?>) data;
            if (mapData.size() == 1) {
                for (Map.Entry<?, ?> entry : mapData.entrySet()) {
                    // Keys of single-entry maps are expected to be strings; the cast fails for any
                    // other key type.
                    String name = (String) entry.getKey();
                    if (funcPrototypes.containsKey(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
