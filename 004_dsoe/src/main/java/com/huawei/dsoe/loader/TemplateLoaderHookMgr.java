/*
 * Keeps a static, thread-safe registry of post-load hooks keyed by each hook's class name, and
 * runs every registered hook for a loaded package.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.pkgloader.PackageFileLoader;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.MapUtils;

/**
 * hook manager to invoke TemplateLoaderHook
 */
public final class TemplateLoaderHookMgr {

    private static final Map<String, TemplateLoaderHook> POSTHOOKS = new ConcurrentHashMap<>();

    private TemplateLoaderHookMgr() {

    }

    /**
     * register post hook
     *
     * @param hook TemplateLoaderHook
     */
    public static void registerPostHook(TemplateLoaderHook hook) {
        if (Objects.nonNull(hook)) {
            // A second hook of the same class replaces the first; null hooks are ignored.
            POSTHOOKS.put(hook.getClass().getName(), hook);
        }
    }

    /**
     * exec post hook
     */
    public static void execPostHook(PackageFileLoader fileLoader) {
        if (fileLoader == null || MapUtils.isEmpty(POSTHOOKS)) {
            return;
        }

        // Each hook gets the loader overload first, then the package-name overload. The order
        // across hooks follows ConcurrentHashMap iteration, not registration.
        POSTHOOKS.forEach((k, v) -> {
            v.execPostHook(fileLoader);
            v.execPostHook(fileLoader.getPackageName());
        });
    }
}
