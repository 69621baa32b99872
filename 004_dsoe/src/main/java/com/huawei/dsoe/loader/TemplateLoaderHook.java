package com.huawei.dsoe.loader;

import com.huawei.dsoe.pkgloader.PackageFileLoader;

/**
 * hook to hook template loader
 */
public interface TemplateLoaderHook {

    /**
     * exec post processing
     *
     * @param fileLoader
     */
    default void execPostHook(PackageFileLoader fileLoader) { }

    /**
     * exec post processing
     *
     * @param packageName
     */
    default void execPostHook(String packageName) { }
}
