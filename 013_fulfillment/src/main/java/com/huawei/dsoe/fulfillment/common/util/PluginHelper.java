/*
 * Looks up Spring beans of one type in the child application context of the current thread's
 * resource package and in the main context. The package key comes from the task that
 * TaskContextMgr holds for the calling thread. The results therefore depend on which task that
 * thread has set, and with no task or package only the main context is searched.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * 处理插件的辅助类
 */
public final class PluginHelper {
    private PluginHelper() {

    }

    /**
     * 从当前线程所属资源包的上下文及主上下文中查找指定类型的Bean
     *
     * @param type Bean类型
     * @return 符合类型的Bean列表
     */
    public static <T> List<T> findResExtInterfaceList(Class<T> type) {
        ApplicationContext resContext = getSubContext(getResContextKey());
        return getBeansOfTypeList(resContext, type);
    }

    /**
     * 从当前线程所属资源包的上下文及主上下文中查找指定类型的Bean
     *
     * @param type Bean类型
     * @return Bean名称到Bean的映射
     */
    public static <T> Map<String, T> findResExtInterfaceMap(Class<T> type) {
        ApplicationContext resContext = getSubContext(getResContextKey());
        return getBeansOfTypeMap(resContext, type);
    }

    /**
     * An empty or null key yields null, which both bean helpers treat as having no package
     * context.
     */
    private static ApplicationContext getSubContext(String key) {
        return StringUtils.isNotEmpty(key) ? SpringContextHelper.getServiceApplicationContext(key) : null;
    }

    /**
     * Main-context beans are added last, so when a bean name exists in both contexts the main
     * context's bean replaces the package's one.
     */
    private static <T> Map<String, T> getBeansOfTypeMap(ApplicationContext subApplicationContext, Class<T> type) {
        Map<String, T> beans = new HashMap<>();
        if (subApplicationContext != null) {
            Map<String, T> resBeans = subApplicationContext.getBeansOfType(type);
            if (MapUtils.isNotEmpty(resBeans)) {
                beans.putAll(resBeans);
            }
        }
        Map<String, T> innerBeans = SpringContextHelper.getBeanOfType(type);;
        if (MapUtils.isNotEmpty(innerBeans)) {
            beans.putAll(innerBeans);
        }
        return beans;
    }

    /**
     * Unlike the map form, the list keeps both beans when a name exists in both contexts, with
     * package beans first. It also checks that the main application context exists before querying
     * it.
     */
    private static <T> List<T> getBeansOfTypeList(ApplicationContext subApplicationContext, Class<T> type) {
        List<T> beans = new ArrayList<>();
        if (subApplicationContext != null) {
            Map<String, T> resBeans = subApplicationContext.getBeansOfType(type);
            if (MapUtils.isNotEmpty(resBeans)) {
                beans.addAll(resBeans.values());
            }
        }
        if (SpringContextHelper.getApplicationContext() != null) {
            Map<String, T> innerBeans = SpringContextHelper.getBeanOfType(type);;
            if (MapUtils.isNotEmpty(innerBeans)) {
                beans.addAll(innerBeans.values());
            }
        }
        return beans;
    }

    private static String getResContextKey() {
        return TaskContextMgr.getCurrentResourcePkg();
    }
}
