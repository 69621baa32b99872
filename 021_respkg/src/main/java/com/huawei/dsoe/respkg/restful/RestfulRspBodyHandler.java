/*
 * Converts a restful response's text into the body object an action returns, choosing the form
 * from the Accept header of the request that produced it.
 */
package com.huawei.dsoe.respkg.restful;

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
    
    public static Object getResponseBody(String rspContent, Map<String, String> headers) {
        
        return getResponseBody(rspContent, getAcceptType(headers));
    }
    
    private static Object getResponseBody(String rspContent, String accept) {
        String responseContent = StringUtils.trim(rspContent);
        
        // Blank text, or the literal null in any case, gives a null body.
        if (StringUtils.isEmpty(responseContent) || StringUtils.equalsIgnoreCase(responseContent, "null")) {
            return null;
        }
        
        // For JSON or a missing Accept type, the first character decides: { gives a Map, [ gives a
        // List, and anything else returns the trimmed string, so a bare 42 stays "42".
        if (RestfulConstant.ACCEPT_JSON.equalsIgnoreCase(accept) || StringUtils.isEmpty(accept)) {
            if (responseContent.startsWith("{")) {
                return JsonUtil.fromJson(responseContent, Map.class);
            } else if (responseContent.startsWith("[")) {
                return JsonUtil.fromJson(responseContent, List.class);
            } else {
                return responseContent;
            }
        } else if (RestfulConstant.ACCEPT_XML.equalsIgnoreCase(accept)) {
            return responseContent;
        } else {
            // An unsupported Accept type is only logged, and the trimmed text is still returned.
            LOGGER.error("Accept type not support: {}", accept);
        }
        return responseContent;
    }
    
    private static String getAcceptType(Map<String, String> headers) {
        String accept = "";
        // Takes the first key equal to Accept without regard to case; with no such header, or null
        // or empty headers, the empty result makes the body be parsed as JSON.
        if (!CollectionUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (RestfulConstant.ACCPET.equalsIgnoreCase(entry.getKey())) {
                    accept = entry.getValue();
                    break;
                }
            }
        }
        return accept;
    }
}
