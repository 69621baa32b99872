/*
 * Recursively copies a template, replacing each string that starts with '$' by the value at that
 * path in the inputs, which may be any object, not only text. Maps become TreeMaps, lists become
 * ArrayLists, and other values pass through. The rest of the string is compiled by
 * VariablePathCompiler and read by FindValueByPath.
 */
package com.huawei.dsoe.ruleengine.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SimpleDataTemplate {
    private final FindValueByPath finder;

    /**
     * <p>Constructor for SimpleDataTemplate.</p>
     *
     * @param inputs a {@link java.lang.Object} object.
     */
    public SimpleDataTemplate(Object inputs) {
        finder = new FindValueByPath(inputs);
    }

    /**
     * 将模板变量替换为实际数据。
     *
     * @param tpl a {@link java.lang.Object} object.
     * @return a {@link java.lang.Object} object.
     */
    public Object instantiate(Object tpl) {
        if (tpl instanceof Map) {
            Map<?, ?> mapTpl = (Map<?, ?>) tpl;
            // TreeMap sorts by natural key order, so template keys must be mutually comparable and
            // non-null.
            Map<Object, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> item : mapTpl.entrySet()) {
                copy.put(item.getKey(), instantiate(item.getValue()));
            }

            return copy;
        } else if (tpl instanceof List) {
            List<?> listTpl = (List<?>) tpl;
            List<Object> copy = new ArrayList<>(listTpl.size());
            for (Object item : listTpl) {
                copy.add(instantiate(item));
            }

            return copy;
        } else if (tpl instanceof String) {
            return findValueOfVar((String) tpl);
        } else {
            return tpl;
        }
    }

    private Object findValueOfVar(String varPath) {
        if (!varPath.startsWith("$")) {
            return varPath;
        }

        VariablePathCompiler spc = new VariablePathCompiler();
        // A lone "$" compiles to an empty path and returns the whole inputs; a path that compiles
        // but finds nothing gives null.
        List<Object> path = spc.compile(varPath.substring(1));
        if (spc.getError() == null) {
            return finder.find(path);
        } else {
            return varPath;
        }
    }
}
