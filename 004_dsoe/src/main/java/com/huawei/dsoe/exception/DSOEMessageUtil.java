/*
 * Gives a localized string for a code, using the package name and model loader that a caller must
 * first store in BusinessThreadLocal on this thread or a parent thread. It gets the package's file
 * loader and delegates to DSOEMessageGetter.getStringResource with the OSS locale. Missing context
 * or a failed load yields DEFAULT_STRING_RESOURCE rather than an exception.
 */
package com.huawei.dsoe.exception;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.loader.CsarModelLoaderUnite;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地化消息获取，根据当前线程上下文中的包名定位CSAR
 *
 */
public final class DSOEMessageUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(DSOEMessageUtil.class);
    // 此处DSOEMessageGetter是保持了无状态的，所以只需要实例化一个
    private static final DSOEMessageGetter MESSAGE_GETTER = new DSOEMessageGetter();

    private DSOEMessageUtil() {
        // 该类为工具类，不需要提供实例化的方法
    }

    /**
     * 从包资源文件获取字符串资源
     *
     * @param code
     *            资源编码
     * @return 资源字符串
     */
    public static String getMessage(String code) {
        String packageName = BusinessThreadLocal.getPackageNameLocal();
        CsarModelLoaderUnite loaderUnite = BusinessThreadLocal.getModelLoaderUnite();
        // Both values are needed; if either is null, the default is returned.
        if (packageName == null || loaderUnite == null) {
            // 无上下文信息，返回默认值
            return DSOEMessageGetter.DEFAULT_STRING_RESOURCE;
        }
        try {
            // getOrCreateFileLoader can throw IOException, which is logged and turned into the
            // default.
            PackageFileLoader fileLoader = loaderUnite.getOrCreateFileLoader(packageName);
            return MESSAGE_GETTER.getStringResource(fileLoader, code, DefaultEnvUtil.getOssLocale());
        } catch (IOException ioErr) {
            LOGGER.warn("load package {} failed! Stack:{}", packageName, ExceptionUtil.getCallStack(ioErr));
            return DSOEMessageGetter.DEFAULT_STRING_RESOURCE;
        }
    }
}
