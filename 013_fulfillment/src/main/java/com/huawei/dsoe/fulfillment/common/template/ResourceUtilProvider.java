/*
 * Serves IResourceUtil callers that hold the package name and version separately. It joins them
 * with NameAndVerUtil into the package key and delegates to ResourceUtil.getErrorCodeProperties,
 * which returns null when the package cannot be loaded or has no file for the language.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.IResourceUtil;

import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * ResourceUtilProvider.
 */
@Component
public final class ResourceUtilProvider implements IResourceUtil {

    /**
     * 获取报错码信息文件
     *
     * @param pkgName  资源包名称
     * @param pkgVer   资源包版本
     * @param language 语言
     * @return properties Properties
     */
    @Override
    public Properties getErrorCodeProperties(final String pkgName, final String pkgVer,
        final String language) {

        return ResourceUtil.getErrorCodeProperties(NameAndVerUtil.joinNameAndVersion(pkgName,
            pkgVer), language);
    }
}
