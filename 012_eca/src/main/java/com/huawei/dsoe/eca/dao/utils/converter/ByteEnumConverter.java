/*
 * Maps a stored value to an enum constant by calling the static fromValue on the destination enum
 * type. It maps an enum back to its stored value by calling getValue. Null passes through as null
 * in both directions.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.utils.FieldConvertUtil;

import java.util.Objects;

/**
 * ByteEnumConverter
 */
public class ByteEnumConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return FieldConvertUtil.invokeStaticEnumMethod(dstType, "fromValue", srcValue);
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        return FieldConvertUtil.invokeEnumMethod(srcValue, "getValue");
    }
}
