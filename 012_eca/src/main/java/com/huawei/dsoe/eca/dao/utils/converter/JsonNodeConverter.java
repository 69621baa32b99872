/*
 * Parses stored JSON text into a JsonNode tree and serializes a value back to JSON text; dstType
 * is not used, and null stays null in both directions.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

/**
 * JsonNodeConverter
 */
public class JsonNodeConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return JsonUtil.toJsonNode((String) srcValue);
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return JsonUtil.toJson(srcValue);
    }
}
