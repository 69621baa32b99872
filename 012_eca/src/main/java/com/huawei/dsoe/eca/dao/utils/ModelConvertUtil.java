/*
 * Copies one model into another by reflection, field by field, guided by ConvertPolicy
 * annotations. convert creates the target through its no-argument constructor, copy reads each
 * non-static field declared on the source class, and convertField decides the target name and
 * value. A policy naming the target class can skip a field, rename it, or run its converter
 * forward or in reverse; fields without one are copied under the same name unchanged.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.FieldConverter;
import com.huawei.netmatrix.unicbb.util.reflect.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelConvertUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelConvertUtil.class);

    private ModelConvertUtil() {
    }

    public static <T> T convert(Object srcData, Class<T> dstType) throws ServiceException {
        if (Objects.isNull(srcData)) {
            return null;
        }

        T dstData = initModel(dstType);
        copy(srcData, dstData);
        return dstData;
    }

    /**
     * Null or empty input gives null, not an empty list; entries that convert to null are left
     * out, so the result can be shorter than the input.
     */
    public static <T> List<T> convert(List<?> srcDataList, Class<T> dstType) throws ServiceException {
        if (CollectionUtils.isEmpty(srcDataList)) {
            return null;
        }

        List<T> dstDataList = new ArrayList<>(srcDataList.size());
        for (Object srcData : srcDataList) {
            T dstData = ModelConvertUtil.convert(srcData, dstType);
            if (Objects.nonNull(dstData)) {
                dstDataList.add(dstData);
            }
        }
        return dstDataList;
    }

    /**
     * Needs an accessible no-argument constructor; a failure is logged and yields null, which copy
     * tolerates, so convert then returns null.
     */
    private static <T> T initModel(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.warn("initModel failed", e);
        }
        return null;
    }

    private static void copy(Object srcData, Object dstData) throws ServiceException {
        // 确保转换的null安全(目标对象可能初始化失败)
        if (Objects.isNull(srcData) || Objects.isNull(dstData)) {
            return;
        }

        Class<?> srcType = srcData.getClass();
        // getDeclaredFields leaves out inherited fields, so fields of a superclass are not copied.
        Field[] srcFields = srcType.getDeclaredFields();
        if (ArrayUtils.isEmpty(srcFields)) {
            return;
        }

        for (Field srcField : srcFields) {
            // 忽略静态字段
            if (Modifier.isStatic(srcField.getModifiers())) {
                continue;
            }

            Object srcValue = ReflectionUtil.getFieldValue(srcData, srcField.getName());
            Pair<String, Object> dstPair = ModelConvertUtil.convertField(srcField, srcValue, dstData.getClass());
            if (Objects.nonNull(dstPair)) {
                // The target field is set by name, which may differ from the source name when a
                // policy renames it.
                ReflectionUtil.setFieldValue(dstData, dstPair.getKey(), dstPair.getValue());
            }
        }
    }

    /**
     * Returns null when the matching policy says ignore. The target name is the policy's dstField
     * when set, otherwise the source name. For example, a field whose policy for the target has
     * reverse true passes its value through converter.reverse(value, dstType()) before being
     * stored under that name.
     */
    public static Pair<String, Object> convertField(Field srcField, Object srcValue, Class<?> dstType)
            throws ServiceException {
        ConvertPolicy convertPolicy = ModelConvertUtil.getConvertPolicy(srcField, dstType);
        if (Objects.nonNull(convertPolicy) && convertPolicy.ignore()) {
            return null;
        }

        String dstFiledName = Objects.nonNull(convertPolicy) && StringUtils.isNotEmpty(convertPolicy.dstField())
                ? convertPolicy.dstField() : srcField.getName();

        Object dstValue;
        if (Objects.nonNull(convertPolicy)) {
            FieldConverter converter = convertPolicy.type().getConverter();
            dstValue = convertPolicy.reverse() ? converter.reverse(srcValue, convertPolicy.dstType())
                    : converter.convert(srcValue, convertPolicy.dstType());
        } else {
            dstValue = srcValue;
        }
        return new ImmutablePair<>(dstFiledName, dstValue);
    }

    /**
     * Only a policy whose dstModel equals the given class counts; among several ConvertPolicy
     * annotations the first matching one returned wins, and a field with none gives null.
     */
    public static ConvertPolicy getConvertPolicy(Field field, Class<?> dstModel) {
        ConvertPolicy[] policies = field.getAnnotationsByType(ConvertPolicy.class);
        if (ArrayUtils.isEmpty(policies)) {
            return null;
        }

        return Arrays.stream(policies).filter(policy -> Objects.equals(policy.dstModel(), dstModel)).findFirst()
                .orElse(null);
    }
}
