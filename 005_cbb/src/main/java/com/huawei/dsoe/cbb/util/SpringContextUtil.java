/*
 * Holds the Spring ApplicationContext in a static field so that code outside Spring can look beans
 * up through static methods. Spring fills the field by calling setApplicationContext when it
 * creates this bean, and setAppContext can also set it directly. Until one of these runs, every
 * lookup dereferences null and throws NullPointerException. getBeanOfSubContext merges beans from
 * a sub-context picked by SpringContextHelper with beans from this context.
 */
package com.huawei.dsoe.cbb.util;

import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/**
 * 获取Spring上下文
 * <p>
 */
@Service("DSOECBBSpringContext")
public class SpringContextUtil implements ApplicationContextAware {

    /**
     * appContext
     */
    private static ApplicationContext applicationContext;

    /**
     * @param beanClass beanClass
     * @param <T> T
     * @return T
     */
    public static <T> T getBean(Class<T> beanClass) {
        // Delegates to Spring, so a missing or ambiguous bean surfaces as a BeansException rather
        // than null.
        return applicationContext.getBean(beanClass);
    }

    /**
     * @param beanName beanName
     * @return Object
     */
    public static Object getBean(String beanName) {
        return applicationContext.getBean(beanName);
    }

    /**
     * @param beanClass beanClass
     * @param <T> T
     * @return Map
     */
    public static <T> Map<String, T> getBeanOfType(Class<T> beanClass) {
        return applicationContext.getBeansOfType(beanClass);
    }

    /**
     * <p>
     * Description:获取单例bean
     *
     * @param <T> 泛型
     * @param beanClass bean类class对象
     * @return 执行结果
     */
    public static <T> T getSinlgeBeanOfType(Class<T> beanClass) {
        // Unlike getBean, this returns null when no bean of the type exists; when several exist,
        // it returns the first one the map iterates, without any error.
        Map<String, T> map = applicationContext.getBeansOfType(beanClass);
        if (MapUtils.isNotEmpty(map)) {
            return map.entrySet().iterator().next().getValue();
        }
        return null;
    }

    /**
     * @param appContext appContext
     */
    public static void setAppContext(ApplicationContext appContext) {
        // The field is static, so the last context set here replaces any earlier one for all
        // callers.
        applicationContext = appContext;
    }

    /**
     * @param applicationContext applicationContext
     * @throws BeansException
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setAppContext(applicationContext);
    }

    /**
     * 根据上下文key获取cbb框架的bean对象
     *
     * @param beanClass beanClass
     * @param <T> T
     * @return Map
     */
    public static <T> Map<String, T> getBeanOfSubContext(Class<T> beanClass) {
        // beans保存根据父子上下文方式获取的所有bean，key-value的方式保存
        Map<String, T> beans = new HashMap<>();
        // 1. 从子容器中获取applicationContextKey
        if (StringUtils.isNotEmpty(SpringContextHelper.getApplicationContextKey())) {
            // The key is read twice, so the context lookup uses whatever value the helper returns
            // on the second call.
            ApplicationContext subApplicationContext =
                    SpringContextHelper.getSubApplicationContext(SpringContextHelper.getApplicationContextKey());
            if (subApplicationContext != null) {
                // 在上下文中根据applicationContextKey获取的子容器中的bean
                Map<String, T> pkgBeans = subApplicationContext.getBeansOfType(beanClass);
                // Sub-context beans go in first, so a bean with the same name in this context,
                // added below, replaces the sub-context entry.
                beans.putAll(Optional.ofNullable(pkgBeans).orElse(Collections.emptyMap()));
            }
        }
        // 2. 从父子上下文中取业务的bean
        Map<String, T> innerBeans = getBeanOfType(beanClass);
        beans.putAll(Optional.ofNullable(innerBeans).orElse(Collections.emptyMap()));
        return beans;
    }
}
