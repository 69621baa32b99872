/*
 * Runs the ServiceExtension beans found through SpringContextUtil.getBeanOfSubContext as a chain
 * over query, batch query, report, PATCH, PUT and clear-query data. Each extension receives the
 * previous extension's output, and the last output is returned. Every method except
 * executeReportExtension first switches the application context key to the given package name so
 * the lookup resolves that package's sub-context. It restores the caller's key in a finally block
 * once the chain ends or throws. The report method looks up beans under whatever key is already
 * current.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.plugincbb.servicehook.ServiceExtension;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.Map;

/**
 * unicbb: 扩展点插件工具类<br>
 *
 */
public final class ExtensionUtil {
    private ExtensionUtil() { }

    /**
     * 执行查询扩展点（获取单条记录）
     * @param pkgName 服务所在包名
     * @param data 输入查询数据
     * @param clazz 查询数据类型Class
     * @param <T> 查询数据类型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executeQueryExtension(String pkgName, T data, Class<T> clazz) throws ServiceException {
        // Saved before the switch so the finally block can put back the caller's context,
        // including one left by an outer call to these same methods.
        final String preContextKey = SpringContextHelper.getApplicationContextKey();
        SpringContextUtil.setApplicationContextKey(pkgName);

        // The lookup uses the key set just above, so it must run after setApplicationContextKey.
        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
                .getBeanOfSubContext(ServiceExtension.class);
        // With no extensions the loop does not run and the input object itself is returned. With
        // extensions A then B the result is B.processQuery(A.processQuery(data, clazz), clazz).
        // Their order is the map's iteration order.
        T result = data;
        try {
            for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
                ServiceExtension value = entry.getValue();
                result = value.processQuery(result, clazz);
            }
        } finally {
            // Runs even when an extension throws ServiceException, so a failed chain does not
            // leave the thread keyed to pkgName.
            SpringContextUtil.setApplicationContextKey(preContextKey);
        }
        return result;
    }

    /**
     * 执行查询扩展点（获取批量数据）
     * @param pkgName 服务所在包名
     * @param data 输入查询数据
     * @param typeRef 查询数据泛型TypeReference
     * @param <T> 查询数据类型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executeQueryExtension(String pkgName, T data, TypeReference<T> typeRef) throws ServiceException {
        // Same save, switch and restore as the single-record query, but the chain calls
        // processBatchQuery with a TypeReference so generic collection types keep their element
        // type.
        final String preContextKey = SpringContextHelper.getApplicationContextKey();
        SpringContextUtil.setApplicationContextKey(pkgName);

        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
                .getBeanOfSubContext(ServiceExtension.class);
        T result = data;
        try {
            for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
                ServiceExtension value = entry.getValue();
                result = value.processBatchQuery(result, typeRef);
            }
        } finally {
            SpringContextUtil.setApplicationContextKey(preContextKey);
        }
        return result;
    }

    /**
     * 执行上报扩展点
     * @param data 输入上报数据
     * @param typeRef 数据泛型TypeReference
     * @param <T> 数据类型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executeReportExtension(T data, TypeReference<T> typeRef) throws ServiceException {

        // No context key is set or restored here, so the beans come from whichever sub-context is
        // current when the method is called.
        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
                .getBeanOfSubContext(ServiceExtension.class);

        // An empty map returns the input at once. The loop below would return the same value.
        if (actionTemplateExtensionMap.isEmpty()){
            return data;
        }

        T result = data;
        for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
            ServiceExtension value = entry.getValue();
            result = value.processReport(result, typeRef);
        }

        return result;
    }

    /**
     * 执行PATCH方法扩展点
     * @param pkgName 服务所在包名
     * @param dbData 数据库查询记录
     * @param newData 新数据
     * @param clazz 数据泛型Class
     * @param <T> 数据泛型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executePatchExtension(String pkgName, T dbData, T newData, Class<T> clazz)
            throws ServiceException {
        final String preContextKey = SpringContextHelper.getApplicationContextKey();
        SpringContextUtil.setApplicationContextKey(pkgName);

        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
                .getBeanOfSubContext(ServiceExtension.class);
        // Only newData is chained. Every extension receives the same dbData with the previous
        // extension's output. For A then B, B sees processPatch(dbData, A's result, clazz).
        T result = newData;
        try {
            for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
                ServiceExtension value = entry.getValue();
                result = value.processPatch(dbData, result, clazz);
            }
        } finally {
            SpringContextUtil.setApplicationContextKey(preContextKey);
        }
        return result;
    }

    /**
     * 执行PUT方法扩展点
     * @param pkgName 服务所在包名
     * @param dbData 数据库查询记录
     * @param newData 新数据
     * @param clazz 数据泛型Class
     * @param <T> 数据泛型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executePutExtension(String pkgName, T dbData, T newData, Class<T> clazz) throws ServiceException {
        final String preContextKey = SpringContextHelper.getApplicationContextKey();
        SpringContextUtil.setApplicationContextKey(pkgName);

        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
                .getBeanOfSubContext(ServiceExtension.class);
        // Same chaining as the PATCH method: dbData is fixed for every extension and only the new
        // data passes along the chain through processPut.
        T result = newData;
        try {
            for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
                ServiceExtension value = entry.getValue();
                result = value.processPut(dbData, result, clazz);
            }
        } finally {
            SpringContextUtil.setApplicationContextKey(preContextKey);
        }
        return result;
    }
    /**
     * 执行查询扩展点（清空上下文信息）
     * @param pkgName 服务所在包名
     * @param data 输入查询数据
     * @param clazz 查询数据类型Class
     * @param <T> 查询数据类型Class
     * @return 扩展插件业务处理后返回数据
     */
    public static <T> T executeQueryClearExtension(String pkgName, T data, Class<T> clazz) throws ServiceException {
        // Same save, switch and restore pattern as the query methods, with each extension applying
        // processQueryClear to the previous result.
        final String preContextKey = SpringContextHelper.getApplicationContextKey();
        SpringContextUtil.setApplicationContextKey(pkgName);

        Map<String, ServiceExtension> actionTemplateExtensionMap = SpringContextUtil
            .getBeanOfSubContext(ServiceExtension.class);
        T result = data;
        try {
            for (Map.Entry<String, ServiceExtension> entry : actionTemplateExtensionMap.entrySet()) {
                ServiceExtension value = entry.getValue();
                result = value.processQueryClear(result, clazz);
            }
        } finally {
            SpringContextUtil.setApplicationContextKey(preContextKey);
        }
        return result;
    }
}
