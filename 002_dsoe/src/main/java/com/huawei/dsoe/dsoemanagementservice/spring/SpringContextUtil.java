/*
 * Holds the Spring ApplicationContext in one static field so that code outside the container can
 * look up beans by class, name, type or annotation. Spring fills the field through
 * setApplicationContext when this class is created as a bean, or code can set it directly with
 * setAppContext. Every lookup reads that field, so none may run before one of those calls.
 * getBeanOfSubContext also reaches a second context, chosen by a key kept in SpringContextHelper,
 * and merges its beans with those of the main context.
 */
package com.huawei.dsoe.dsoemanagementservice.spring;

import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextUtil implements ApplicationContextAware {
    /**
     * Shared by every static method. It is null until setApplicationContext or setAppContext runs,
     * and until then each lookup throws NullPointerException.
     */
    private static ApplicationContext applicationContext;

    public SpringContextUtil() {
    }

    public static <T> T getBean(Class<T> beanClass) {
        return applicationContext.getBean(beanClass);
    }

    public static Object getBean(String beanName) {
        return applicationContext.getBean(beanName);
    }

    public static Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> annotationType) {
        return applicationContext.getBeansWithAnnotation(annotationType);
    }

    public static <T> Map<String, T> getBeanOfType(Class<T> beanClass) {
        return applicationContext.getBeansOfType(beanClass);
    }

    /**
     * Returns the first bean in getBeansOfType's map, or null when no bean has the type. When
     * several beans match, the map's iteration order decides which one is returned.
     */
    public static <T> T getSinlgeBeanOfType(Class<T> beanClass) {
        Map<String, T> map = applicationContext.getBeansOfType(beanClass);
        if (MapUtils.isNotEmpty(map)) {
            return map.entrySet().iterator().next().getValue();
        }

        return null;
    }

    public static void setAppContext(ApplicationContext appContext) {
        applicationContext = appContext;
    }

    /**
     * Spring calls this once the class is registered as a bean. It only forwards to the static
     * setter, so the instance itself keeps no state.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setAppContext(applicationContext);
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * A null or empty key is ignored, so the key already set in SpringContextHelper stays in
     * force.
     */
    public static void setApplicationContextKey(String applicationContextKey) {
        if (StringUtils.isNotEmpty(applicationContextKey)) {
            SpringContextHelper.setApplicationContextKey(applicationContextKey);
        }
    }

    /**
     * Beans from the sub-context go in first and beans from the main context after, so for a
     * shared name the main context's bean wins. For example, sub beans {a, b} and main beans {b,
     * c} give a, then b from main, then c. With no key, or no sub-context for the key, only main
     * beans come back.
     */
    public static <T> Map<String, T> getBeanOfSubContext(Class<T> beanClass) {
        Map<String, T> beans = new HashMap<>();
        if (StringUtils.isNotEmpty(SpringContextHelper.getApplicationContextKey())) {
            ApplicationContext subApplicationContext = SpringContextHelper.getSubApplicationContext(
                SpringContextHelper.getApplicationContextKey());
            if (subApplicationContext != null) {
                Map<String, T> pkgBeans = subApplicationContext.getBeansOfType(beanClass);
                beans.putAll(Optional.ofNullable(pkgBeans).orElse(Collections.emptyMap()));
            }
        }
        Map<String, T> innerBeans = getBeanOfType(beanClass);
        beans.putAll(Optional.ofNullable(innerBeans).orElse(Collections.emptyMap()));
        return beans;
    }
}
