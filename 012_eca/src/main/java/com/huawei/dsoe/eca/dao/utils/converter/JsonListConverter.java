/*
 * Turns a stored JSON array string into a list with FieldConvertUtil.parseJsonArray, passing
 * dstType along. It serializes any value back to JSON text. Null stays null both ways.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.dsoe.eca.dao.utils.FieldConvertUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

/**
 * JsonListConverter
 */
public class JsonListConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return FieldConvertUtil.parseJsonArray((String) srcValue, dstType);
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return JsonUtil.toJson(srcValue);
    }
}
