/*
 * Static access to the shared catalog loader singleton, used both as the model loader and as the
 * source of per-package file loaders. If a package fails to load, the failure is logged as a
 * warning with its call stack and the caller gets null instead of an exception.
 */
package com.huawei.dsoe.drafting.impl.util;

import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模板加载器
 */
public final class DraftTemplateLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(DraftTemplateLoader.class);

    private DraftTemplateLoader() {
    }

    /**
     * 获取模板加载器
     *
     * @return 模板加载器
     */
    public static CsarModelLoaderUnite getModelLoader() {
        return IESCatalogLoaderUnite.getInstance();
    }

    /**
     * 获取文件加载器
     *
     * @param packageName 模型包名
     *
     * @return 文件加载器
     */
    public static PackageFileLoader getFileLoader(String packageName) {
        try {
            return IESCatalogLoaderUnite.getInstance().getOrCreateFileLoader(packageName);
        } catch (IOException ioErr) {
            LOGGER.warn("load package {} failed! Stack:{}", packageName, ExceptionUtil.getCallStack(ioErr));
            // Callers must null-check the result, because a null here means the package could not
            // be read and the IOException does not propagate.
            return null;
        }
    }

}
