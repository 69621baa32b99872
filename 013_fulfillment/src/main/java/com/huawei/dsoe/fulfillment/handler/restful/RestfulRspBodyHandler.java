/*
 * Converts a raw REST response string into a body object based on the request's Accept header. The
 * public method finds the Accept value among the headers, ignoring key case, and passes it to the
 * private converter. Blank content or the literal "null" gives null, and XML content comes back as
 * the trimmed string. JSON objects and arrays are parsed into a Map or a List. Any other Accept
 * type raises a service exception.
 */
package com.huawei.dsoe.fulfillment.handler.restful;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class RestfulRspBodyHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulRspBodyHandler.class);
    
    private RestfulRspBodyHandler() {
    }
    
    public static Object getResponseBody(String rspContent, Map<String, String> headers) throws ServiceException {
        // If there are no headers, or no Accept header, the lookup returns an empty string, and
        // the converter treats that as JSON.
        return getResponseBody(rspContent, getAcceptType(headers));
    }
    
    /**
     * 实施推进订单接口响应数据转换
     * 
     * @param rspContent 响应数据
     * @param accept 接口的Accept设置
     * @return 响应Body数据,接口发布配置的Accept是json，工具转成Map，接口发布配置的Accept是xml,工具不转换(返回xml字符串)
     */
    private static Object getResponseBody(String rspContent, String accept) throws ServiceException {
        
        String responseContent = StringUtils.trim(rspContent);
        // Trimming happens first, so "  null  " also yields null. A null rspContent trims to null
        // and is caught by isEmpty.
        if (StringUtils.isEmpty(responseContent) || StringUtils.equals(responseContent, "null")) {
            return null;
        }
        
        // 返回xml字符串
        if ("application/xml".equalsIgnoreCase(accept)) {
            return responseContent;
        }
        else if ("application/json".equalsIgnoreCase(accept) || StringUtils.isEmpty(accept)) {
            // Only the first character picks the target type: "{...}" becomes a Map and "[...]" a
            // List. Any other text, such as a bare number, is returned unparsed as the trimmed
            // string.
            if (responseContent.startsWith("{")) {
                return JsonUtil.fromJson(responseContent, Map.class);
            }
            else if (responseContent.startsWith("[")) {
                return JsonUtil.fromJson(responseContent, List.class);
            }
            return responseContent;
        }
        else {
            // The match is exact apart from case, so a value with parameters such as
            // "application/json;charset=UTF-8" also ends up here.
            LOGGER.error("Accept type not support: {}", accept);
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
        }
        
    }
    
    private static String getAcceptType(Map<String, String> headers) {
        
        if (!CollectionUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // The first entry whose key matches wins, so "accept" or "ACCEPT" are found too.
                if ("Accept".equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return StringUtils.EMPTY;
    }
}
