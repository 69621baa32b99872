/*
 * Holds the current package name and CSAR model loader per thread, so message lookup can find them
 * without parameters. InheritableThreadLocal passes the parent's values to threads created after
 * they are set, and nothing here clears them.
 */
package com.huawei.dsoe.exception;

import com.huawei.dsoe.loader.CsarModelLoaderUnite;

/**
 * 业务层线程局部变量，子线程可继承
 *
 */
public final class BusinessThreadLocal {
    private static ThreadLocal<String> packageNameLocal = new InheritableThreadLocal<>();
    private static ThreadLocal<CsarModelLoaderUnite> modelLoaderUnite = new InheritableThreadLocal<>();

    private BusinessThreadLocal() {
    }

    public static String getPackageNameLocal() {
        return packageNameLocal.get();
    }

    public static void setPackageNameLocal(String pkgName) {
        packageNameLocal.set(pkgName);
    }

    public static CsarModelLoaderUnite getModelLoaderUnite() {
        return modelLoaderUnite.get();
    }

    public static void setModelLoaderUnite(CsarModelLoaderUnite loader) {
        modelLoaderUnite.set(loader);
    }
}
