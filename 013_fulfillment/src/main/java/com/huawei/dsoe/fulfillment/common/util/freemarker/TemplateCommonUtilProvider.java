/*
 * Spring component that exposes TemplateCommonUtil.parseData through the ITemplateCommonUtil
 * interface, so callers get the same trimming, template detection, rendering and error handling.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.ITemplateCommonUtil;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 模板处理工具类提供
 */
@Component
public final class TemplateCommonUtilProvider implements ITemplateCommonUtil {
    /**
     * {@inheritDoc}
     */
    @Override
    public String parseData(String templateStr, Map<String, Object> paras) throws ServiceException {
        return TemplateCommonUtil.parseData(templateStr, paras);
    }
}
