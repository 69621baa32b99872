/*
 * Base class for the per-suffix file loaders. Each subclass fills the one ResourcePkg it is given,
 * reports which file-name ending it handles, and decodes content through a shared UTF-8 helper.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件名: ResFileLoader
 * 功能: 资源包文件加载处理类
 */
public abstract class ResFileLoader {
    private final ResourcePkg resourcePkg;

    public ResFileLoader(ResourcePkg resourcePkg) {
        this.resourcePkg = resourcePkg;
    }

    protected ResourcePkg getResourcePkg() {
        return resourcePkg;
    }

    /**
     * A null or empty array gives an empty string, so subclasses need only a blank check.
     */
    protected String getContentAsString(byte[] content) {
        if (ArrayUtils.isEmpty(content)) {
            return StringUtils.EMPTY;
        }
        return new String(content, StandardCharsets.UTF_8);
    }

    public abstract String getFileSuffix();

    public abstract void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) throws ServiceException;
}
