/*
 * Builds the starting header map for an outgoing restful request from the managing request's
 * headers and the resolved timeout.
 */
package com.huawei.dsoe.respkg.restful;

import java.util.HashMap;
import java.util.Map;

public final class RestfulHeadersHandler {
    private RestfulHeadersHandler() {
    }
    
    /**
     * Always sets customtimeout as a decimal string, for example 30000. Only x-user-name and
     * x-local-lang are copied, matched without regard to case and stored under the lower-case
     * names, so X-User-Name becomes x-user-name. A null source yields just the timeout entry.
     */
    public static Map<String, String> extractPartHeaders(Map<String, String> headerFromMgr, int customtimeout) {
        Map<String, String> part = new HashMap<>();
        part.put(RestfulConstant.CUSTOM_TIMEOUT, String.valueOf(customtimeout));
        
        // left part copy from Mgr header
        if (null == headerFromMgr) {
            return part;
        }
        for (Map.Entry<String, String> entry : headerFromMgr.entrySet()) {
            String key = entry.getKey();
            if (RestfulConstant.X_USER_NAME.equalsIgnoreCase(key)) {
                part.put(RestfulConstant.X_USER_NAME, entry.getValue());
                continue;
            }
            if (RestfulConstant.X_LOCAL_LANG.equalsIgnoreCase(key)) {
                part.put(RestfulConstant.X_LOCAL_LANG, entry.getValue());
            }
        }
        return part;
    }
}
