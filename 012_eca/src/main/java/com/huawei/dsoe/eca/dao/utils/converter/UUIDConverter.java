/*
 * Converts UUID fields between binary storage and string form, for a single value or a List of
 * values, and hands each element to UUIDUtil. convert turns byte arrays into UUID strings, and
 * reverse turns strings into byte arrays. Unlike UUIDUtil's list method, these lists keep input
 * order and duplicates, and one invalid element fails the whole list.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.utils.UUIDUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * UUIDConverter
 */
public class UUIDConverter implements FieldConverter {
    @SuppressWarnings("unchecked")
    @Override
    public Object convert(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        try {
            // The list cast is unchecked, so a wrong element type surfaces as ClassCastException
            // inside the loop. The catch below reports it as BadReqException with the whole value
            // as JSON.
            if (srcValue instanceof List) {
                List<String> dstValues = new ArrayList<>();
                List<byte[]> srcList = (List<byte[]>) CastUtil.castModel(srcValue);
                for (byte[] b : srcList) {
                    dstValues.add(UUIDUtil.byteArrayToUuid(b));
                }
                return dstValues;
            }
            return UUIDUtil.byteArrayToUuid((byte[]) srcValue);
        } catch (ClassCastException e) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {"uuid", JsonUtil.toJson(srcValue)});
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object reverse(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        try {
            if (srcValue instanceof List) {
                List<byte[]> dstValues = new ArrayList<>();
                List<String> srcList = (List<String>) CastUtil.castModel(srcValue);
                for (String s : srcList) {
                    dstValues.add(UUIDUtil.uuidToByteArray(s));
                }
                return dstValues;
            }
            // A value that is neither a List nor a String fails this cast and is reported the same
            // way.
            return UUIDUtil.uuidToByteArray((String) srcValue);
        } catch (ClassCastException e) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {"uuid", JsonUtil.toJson(srcValue)});
        }
    }
}
