/*
 * Finds implementations of an interface through Java's ServiceLoader and can keep only those an
 * ExtensionFilter accepts. The list lookup makes a single pass with the thread context class
 * loader. The single lookup tries the context class loader first, and if nothing matches it tries
 * again with the class loader that loaded this class. It logs a warning after each miss and
 * returns null when both passes fail. Every call creates a new ServiceLoader, so provider
 * instances are created again on each call.
 */
package com.huawei.dsoe.fulfillment.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExtensionMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionMgr.class);

    private ExtensionMgr() {
        super();
    }

    public static <T> List<T> getExtensions(Class<T> interfaceName) {
        return getExtensions(interfaceName, null);
    }

    /**
     * get extension list
     * @param interfaceName interface class
     * @param filter extension filter
     * @param <T> generic type
     * @return extension list.
     */
    public static <T> List<T> getExtensions(Class<T> interfaceName, ExtensionFilter<T> filter) {
        List<T> extensionList = new ArrayList<>();
        ServiceLoader<T> matchedExtensions = ServiceLoader.load(interfaceName);
        for (T extension : matchedExtensions) {
            // A null filter accepts every provider. Rejected providers are skipped, the result
            // keeps ServiceLoader's iteration order, and the list is empty when nothing matches.
            if (filter != null && !filter.match(extension)) {
                continue;
            }
            extensionList.add(extension);
        }
        return extensionList;
    }

    public static <T> T getExtension(Class<T> interfaceName) {
        return getExtension(interfaceName, null);
    }

    /**
     * get extension impl instance
     * @param interfaceName interface class
     * @param filter extension impl filter
     * @param <T> generic type
     * @return extension impl instance.
     */
    public static <T> T getExtension(Class<T> interfaceName, ExtensionFilter<T> filter) {
        ServiceLoader<T> matchedExtensions = ServiceLoader.load(interfaceName);
        for (T extension : matchedExtensions) {
            if (filter != null && !filter.match(extension)) {
                continue;
            }
            // The first accepted provider wins, so when several match, iteration order decides
            // which one is returned.
            return extension;
        }
        LOGGER.warn("ClassLoader {} interfaceName {} getExtension null.", Thread.currentThread()
                .getContextClassLoader(), interfaceName.getName());

        // 上下文classloader未加载到扩展时，使用ExtensionMgr自身的classloader重新加载
        matchedExtensions = ServiceLoader.load(interfaceName, ExtensionMgr.class.getClassLoader());
        for (T extension : matchedExtensions) {
            if (filter != null && !filter.match(extension)) {
                continue;
            }
            return extension;
        }
        LOGGER.warn("ClassLoader {} interfaceName {} getExtension null.", ExtensionMgr.class.getClassLoader(),
                interfaceName.getName());
        // Null is returned rather than thrown, so callers must check for it;
        // DefaultTaskGraphProcess and DelegatorApply treat null as "no extension".
        return null;
    }
}
