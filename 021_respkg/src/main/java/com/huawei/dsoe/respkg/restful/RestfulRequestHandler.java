/*
 * Turns a restful request template into a RestfulActionRequest for one execution by evaluating
 * each template expression against the ActionExecuteContext. It resolves uri, method, body and
 * status uri, bounds the timeout, and builds headers in a fixed order: headers forwarded from the
 * managing request first, then template headers, which overwrite equal keys.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionExecuteContext;
import com.huawei.dsoe.respkg.model.ActionTemplateRequest;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestfulRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulRequestHandler.class);
    
    /**
     * Upper bound; a resolved timeout above 1800000 is clamped to it.
     */
    private static final int REST_OPTIONS_TIMEOUT_MAXTIMEOUT = 1800000;
    
    /**
     * Used when the template has no timeout, it resolves to null, or it is not a positive number.
     */
    private static final int DEFAULT_TIME_OUT = 30 * 1000;
    
    private RestfulRequestHandler() {
    }
    
    public static RestfulActionRequest genRequest(ActionExecuteContext context, ActionTemplateRequest reqTpl) {
        // Any request that is not the restful kind yields null, which RestfulActionTemplate treats
        // as a reason not to send.
        if (reqTpl instanceof RestfulActionTemplateRequest) {
            return genRequest(context, (RestfulActionTemplateRequest) reqTpl);
        }
        return null;
    }
    
    private static RestfulActionRequest genRequest(ActionExecuteContext context, RestfulActionTemplateRequest reqTpl) {
        
        RestfulActionRequest reqIns = new RestfulActionRequest();
        
        if (null != reqTpl.getUri()) {
            reqIns.setUri(reqTpl.getUri().coerceString(context, true));
        }
        
        if (null != reqTpl.getMethod()) {
            reqIns.setMethod(reqTpl.getMethod().coerceString(context, true));
        }
        
        int reqTimeout = makeActionReqTimeout(context, reqTpl);
        reqIns.setTimeout(reqTimeout);
        
        // The timeout is computed first because the same value is also forwarded as the
        // customtimeout header.
        reqIns.setHeaders(makeHttpHeaders(context, reqTpl.getHeaders(), reqTimeout));
        
        if (reqTpl.getBody() != null) {
            reqIns.setBody(reqTpl.getBody().coerceObject(context));
        }
        
        if (null != reqTpl.getStatusUri()) {
            reqIns.setStatusUri(reqTpl.getStatusUri().coerceString(context, true));
        }
        
        return reqIns;
    }
    
    private static Map<String, String> makeHttpHeaders(ActionExecuteContext context,
                    Map<String, AbstractExpression> headerFromTpl, int timeout) {
        // 首先初始化为本次请求的结果集
        Map<String, String> ret = RestfulHeadersHandler.extractPartHeaders(context.getHeaderOfMgrReq(), timeout);
        // 然后将模板中的由.context 定义的也put 到headers 属性中
        if (null != headerFromTpl) {
            // Template headers go in after the forwarded ones, so an equal key such as
            // customtimeout takes the template value. Entries whose expression is null are
            // skipped.
            for (Map.Entry<String, AbstractExpression> entry : headerFromTpl.entrySet()) {
                if (entry.getValue() != null) {
                    ret.put(entry.getKey(), entry.getValue().coerceString(context, true));
                }
            }
        }
        
        return ret;
    }
    
    private static int makeActionReqTimeout(ActionExecuteContext context, RestfulActionTemplateRequest reqTpl) {
        if (null == reqTpl.getTimeout()) {
            return DEFAULT_TIME_OUT;
        }
        Object timeoutObject = reqTpl.getTimeout().coerceObject(context);
        if (null == timeoutObject) {
            return DEFAULT_TIME_OUT;
        }
        
        int timeoutInt = 0;
        // Only String or Integer results count; any other type leaves 0 and falls back to the
        // default.
        if (timeoutObject instanceof String) {
            timeoutInt = parseTimeoutInt((String) timeoutObject);
        } else if (timeoutObject instanceof Integer) {
            timeoutInt = (Integer) timeoutObject;
        }
        
        // For example, 60000 is kept, 2000000 becomes 1800000, and 0, a negative value or
        // unparsable text gives 30000.
        if (timeoutInt > REST_OPTIONS_TIMEOUT_MAXTIMEOUT) {
            return REST_OPTIONS_TIMEOUT_MAXTIMEOUT;
        } else if (timeoutInt > 0) {
            return timeoutInt;
        }
        return DEFAULT_TIME_OUT;
    }
    
    private static int parseTimeoutInt(String timeoutStr) {
        // Trims whitespace, so " 5000 " gives 5000. Null, non-numeric or out-of-range text is
        // logged and mapped to 0, which the caller treats as no timeout.
        try {
            return Integer.parseInt(StringUtils.trim(timeoutStr));
        } catch (NumberFormatException exception) {
            LOGGER.warn("timeout expression invalid", exception);
            return 0;
        }
    }
}
