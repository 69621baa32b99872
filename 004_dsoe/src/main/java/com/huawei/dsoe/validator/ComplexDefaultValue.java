/*
 * Merges schema defaults into complex input: recursiveRule uses a copy of the node default when
 * the input is null, and otherwise overlays that default onto the input.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Map;

/** 复杂数据类型设置默认值
 *
 */
final class ComplexDefaultValue {
    private ComplexDefaultValue() {
    }

    static Object recursiveRule(Object input, SchemaNode sn) {
        return input == null
                ? FuncCopy.deepCopy(sn.getDefaultValue())
                : applyDefaultValue(input, FuncCopy.deepCopy(sn.getDefaultValue()));
    }

    /**
     * When both are maps, each default key is merged recursively, so absent or null entries take
     * the default and nested maps merge further, while existing non-map values win. For example,
     * input {a:1} with default {a:2, b:{c:3}} gives {a:1, b:{c:3}}. Other type pairs return input
     * unchanged.
     */
    static Object applyDefaultValue(Object input, Object defaultValue) {
        if (input == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            return input;
        }

        if (input instanceof Map && defaultValue instanceof Map) {
            Map<String, Object> mapInput = CastUtil.castMap(input, String.class, Object.class);
            Map<String, Object> mapDefault = CastUtil.castMap(defaultValue, String.class, Object.class);
            for (Map.Entry<String, Object> itemDefault :
                    mapDefault.entrySet()) {
                mapInput.put(itemDefault.getKey(),
                        applyDefaultValue(mapInput.get(itemDefault.getKey()), itemDefault.getValue()));
            }
        }
        return input;
    }
}
