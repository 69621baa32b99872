package com.huawei.dsoe.ruleengine.util;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Walks nested maps and lists by path tokens. A missing key or index never throws: find returns
 * null and may set error.
 */
public class FindValueByPath {
    private final Object data;

    private String error;

    /**
     * 按路径查找数据，模拟JavaScript解释器行为。<br/>
     * e.g. 比如data值为<br/>
     * <code>{"a": ["b", {"c":"d"}, [], 123.0]}</code><br/>
     * 按找path <code>["a", 1, "c"]</code> 查找字符""d"<br/>
     * 按找path <code>["e", 1, "c"]</code> 返回null<br/>
     * 按找path <code>['a', 3, 'b']</code> 返回null<br/>
     * 按找path <code>['a', 2, 'my-own-prop']</code> 返回null
     *
     * @param path a {@link java.util.List} object.
     * @return a {@link java.lang.Object} object.
     */
    public Object find(List<Object> path) {
        Object foundValue = data;
        // Reset on each call, so error reflects only the latest find.
        this.error = null;
        // An empty path returns data itself.
        for (Object nodePath : path) {
            // A null reached mid-path returns null without setting error, the same as a missing
            // key.
            if (foundValue == null) {
                return null;
            }

            if (foundValue instanceof Map) {
                if (nodePath instanceof String) {
                    // map找property值，找不到返回null
                    foundValue = ((Map<?, ?>) foundValue).get(nodePath);
                } else {
                    this.error = String.format(Locale.ENGLISH, "data is map, path %s should be string", nodePath);
                    return null;
                }
            } else if (foundValue instanceof List) {
                // Only an Integer indexes a list; a Long or other number falls to the error
                // branch.
                if (nodePath instanceof Integer) {
                    // 索引越界返回null
                    foundValue = safeIndexArray((List<?>) foundValue, (int) nodePath);
                } else if ("size".equals(nodePath)) { // JavaScript引擎对象length属性
                    foundValue = ((List<?>) foundValue).size();
                } else {
                    // 像`a[0]['a0']`这种语法不支持
                    this.error = String.format(Locale.ENGLISH, "data is list, path %s should be integer", nodePath);
                    return null;
                }
            } else {
                // 原生数字，字符串对象属性无返回值
                this.error = String.format(Locale.ENGLISH, "data is %s, path %s is illegal",
                        foundValue.getClass().getName(), nodePath);
                return null;
            }
        }

        return foundValue;
    }

    private static Object safeIndexArray(List<?> noNullList, int idx) {
        int len = noNullList.size();
        // 负数找数组倒数位置
        int pos = idx < 0 ? idx + len : idx;
        // For example, idx -1 on a list of 4 gives position 3, while idx -5 gives -1, which is out
        // of range, so null.
        if (pos >= 0 && pos < len) {
            return noNullList.get(pos);
        } else {
            return null;
        }
    }

    /**
     * <p>Constructor for FindValueByPath.</p>
     *
     * @param data a {@link java.lang.Object} object.
     */
    public FindValueByPath(Object data) {
        this.data = data;
    }

    /**
     * <p>Getter for the field <code>error</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getError() {
        return error;
    }
}
