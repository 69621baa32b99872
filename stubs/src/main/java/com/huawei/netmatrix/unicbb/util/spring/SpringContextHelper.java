/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper, written
 * from its callers in this project. Holds the main Spring context (set when the helper is a bean of that
 * context, or through setApplicationContext), the child contexts of resource packages by package name, and
 * the package key that the current thread works for.
 */
package com.huawei.netmatrix.unicbb.util.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContextHelper implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpringContextHelper.class);

    private static final Map<String, ApplicationContext> SUB_CONTEXTS = new ConcurrentHashMap<>();

    private static final ThreadLocal<String> CONTEXT_KEY = new ThreadLocal<>();

    private static volatile ApplicationContext mainContext;

    private static volatile boolean rewritable = true;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setMainApplicationContext(applicationContext);
    }

    public static void setMainApplicationContext(ApplicationContext applicationContext) {
        mainContext = applicationContext;
    }

    public static ApplicationContext getApplicationContext() {
        return mainContext;
    }

    /**
     * Beans of the type in the main context; an empty map when there is no main context yet.
     */
    public static <T> Map<String, T> getBeanOfType(Class<T> type) {
        ApplicationContext ctx = mainContext;
        if (ctx == null) {
            return Collections.emptyMap();
        }
        return ctx.getBeansOfType(type);
    }

    public static String getApplicationContextKey() {
        return CONTEXT_KEY.get();
    }

    public static void setApplicationContextKey(String key) {
        CONTEXT_KEY.set(key);
    }

    public static void removeApplicationContextKey() {
        CONTEXT_KEY.remove();
    }

    /**
     * Whether addSubApplicationContext may replace a context already registered under the same name.
     */
    public static void setRewritable(boolean isRewritable) {
        rewritable = isRewritable;
    }

    public static void addSubApplicationContext(String packageName, ApplicationContext context) {
        if (packageName == null || context == null) {
            return;
        }
        if (rewritable) {
            SUB_CONTEXTS.put(packageName, context);
        } else if (SUB_CONTEXTS.putIfAbsent(packageName, context) != null) {
            LOGGER.warn("Sub application context of {} exists already and is kept.", packageName);
        }
    }

    public static ApplicationContext getSubApplicationContext(String packageName) {
        return packageName == null ? null : SUB_CONTEXTS.get(packageName);
    }

    public static void removeSubApplicationContext(String packageName) {
        if (packageName != null) {
            SUB_CONTEXTS.remove(packageName);
        }
    }

    /**
     * The context of a package: the one registered under exactly this name, else the first one whose package
     * name starts with it (a service type without its version); null when none.
     */
    public static ApplicationContext getServiceApplicationContext(String serviceKey) {
        if (serviceKey == null) {
            return null;
        }
        ApplicationContext exact = SUB_CONTEXTS.get(serviceKey);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, ApplicationContext> entry : SUB_CONTEXTS.entrySet()) {
            if (entry.getKey().startsWith(serviceKey)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
