/*
 * Passes values through unchanged in both directions, returning the same reference, including
 * null.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

/**
 * TransparencyConverter
 */
public class TransparencyConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) {
        return srcValue;
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) {
        return srcValue;
    }
}
