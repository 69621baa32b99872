/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.swagger.validator.model.RestContext, written
 * from its callers in this project: an incoming REST request as matched against the swagger document, i.e. the
 * operation it calls (restMeta) and its HTTP context.
 */
package com.huawei.netmatrix.unicbb.swagger.validator.model;

import com.atlassian.oai.validator.model.ApiOperation;
import com.huawei.bsp.roa.common.HttpContext;

public class RestContext {
    private final ApiOperation restMeta;

    private HttpContext httpContext;

    public RestContext(ApiOperation restMeta) {
        this.restMeta = restMeta;
    }

    public ApiOperation getRestMeta() {
        return restMeta;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public void setHttpContext(HttpContext httpContext) {
        this.httpContext = httpContext;
    }
}
