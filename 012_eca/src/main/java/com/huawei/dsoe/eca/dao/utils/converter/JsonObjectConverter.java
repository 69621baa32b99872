/*
 * Deserializes stored JSON text into an object of dstType and serializes a value back to JSON
 * text; null stays null in both directions.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

/**
 * JsonObjectConverter
 */
public class JsonObjectConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return JsonUtil.fromJson((String) srcValue, dstType);
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return JsonUtil.toJson(srcValue);
    }
}
