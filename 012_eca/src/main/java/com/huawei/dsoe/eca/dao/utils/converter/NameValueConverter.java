/*
 * Translates between a stored enum value and its name through dstType, which must be an enum
 * offering static fromValue and fromName plus getName and getValue. convert goes from value to
 * constant to name, and reverse goes from name to constant to value. Null gives null.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.utils.FieldConvertUtil;

import java.util.Objects;

/**
 * NameValueConverter
 */
public class NameValueConverter implements FieldConverter {
    @Override
    public Object convert(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        Object type = FieldConvertUtil.invokeStaticEnumMethod(dstType, "fromValue", srcValue);
        return FieldConvertUtil.invokeEnumMethod(type, "getName");
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        Object type = FieldConvertUtil.invokeStaticEnumMethod(dstType, "fromName", srcValue);
        return FieldConvertUtil.invokeEnumMethod(type, "getValue");
    }
}
