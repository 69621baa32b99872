/*
 * Reflection helpers for field converters: call a method on an enum type or on an enum constant,
 * and parse a JSON array into typed objects. Reflection failures are reported as
 * InnerServiceException, and null or empty inputs to the enum helpers return null.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public final class FieldConvertUtil {
    private FieldConvertUtil() {
    }

    /**
     * The method is looked up by the exact runtime class of param, so a declared parameter of a
     * supertype or primitive (int for an Integer param) is not found. It is invoked on the first
     * enum constant; for a static method reflection ignores that receiver.
     */
    public static Object invokeStaticEnumMethod(Class<?> enumType, String methodName, Object param)
            throws ServiceException {
        if (Objects.isNull(enumType) || StringUtils.isEmpty(methodName) || Objects.isNull(param)) {
            return null;
        }

        try {
            Method method = enumType.getDeclaredMethod(methodName, param.getClass());
            // 枚举存在一个默认的enum对象
            Object[] instances = enumType.getEnumConstants();
            return method.invoke(instances[0], param);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new InnerServiceException("closedloop.eca.inner.error", new String[] {"convert byte to enum failed"});
        }
    }

    /**
     * Calls a no-argument method declared on the constant's own class and returns its result.
     */
    public static Object invokeEnumMethod(Object enumData, String methodName) throws ServiceException {
        if (Objects.isNull(enumData) || StringUtils.isEmpty(methodName)) {
            return null;
        }

        try {
            Class<?> enumType = enumData.getClass();
            Method method = enumType.getDeclaredMethod(methodName);
            return method.invoke(enumData);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new InnerServiceException("closedloop.eca.inner.error", new String[] {"convert enum to byte failed"});
        }
    }

    /**
     * Each array element is serialized again and read as type, giving one list entry per element
     * in order.
     */
    public static <T> List<T> parseJsonArray(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        List<JsonNode> jsonNodeList = JsonUtil.fromJson(json, new TypeReference<List<JsonNode>>() {
        });
        for (JsonNode node : jsonNodeList) {
            list.add(JsonUtil.fromJson(JsonUtil.toJson(node), type));
        }
        return list;
    }
}
