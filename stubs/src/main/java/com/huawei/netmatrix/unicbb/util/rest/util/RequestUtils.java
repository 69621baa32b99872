/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.rest.util.RequestUtils, written from its
 * callers in this project. Builds the parameters of a REST call to a service of this system: a JSON body and the
 * JSON content headers.
 */
package com.huawei.netmatrix.unicbb.util.rest.util;

import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

public final class RequestUtils {
    private static final String CONTENT_TYPE = "Content-Type";

    private static final String ACCEPT = "Accept";

    private static final String JSON_UTF8 = "application/json;charset=UTF-8";

    private RequestUtils() {
    }

    /**
     * Sets the JSON content headers the caller has not set itself.
     */
    public static void addLocalRestParameters(RestfulParametes parametes) {
        parametes.getHeaderMap().putIfAbsent(CONTENT_TYPE, JSON_UTF8);
        parametes.getHeaderMap().putIfAbsent(ACCEPT, "application/json");
    }

    /**
     * Parameters whose raw body is the text itself (a String body) or the body as JSON; no body for null.
     */
    public static RestfulParametes constructRestParameters(Object body) {
        RestfulParametes parametes = new RestfulParametes();
        if (body != null) {
            parametes.setRawData(body instanceof String ? (String) body : JsonUtil.toJson(body));
        }
        addLocalRestParameters(parametes);
        return parametes;
    }
}
