/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.context.HttpContextStructure, written
 * from its callers in this project. Copies an HttpContext for work that outlives the request: the copy holds a
 * detached request with the same headers, parameters, path, method and cookies, and no response.
 */
package com.huawei.netmatrix.unicbb.util.context;

import com.huawei.bsp.roa.common.HttpContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpContextStructure {
    /**
     * The copy, or null for a null context.
     */
    public HttpContext constructHttpContext(HttpContext context) {
        if (context == null) {
            return null;
        }
        HttpServletRequest request = context.getHttpServletRequest();
        if (request == null) {
            return new HttpContext(null, null);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.put(name, request.getHeader(name));
        }
        Map<String, String[]> params = new HashMap<>();
        if (request.getParameterMap() != null) {
            request.getParameterMap().forEach((key, values) -> params.put(key, values == null ? null : values.clone()));
        }
        FakehttpServletRequest copy = new FakehttpServletRequest(params, headers);
        copy.setMethod(request.getMethod());
        copy.setRequestURI(request.getRequestURI());
        copy.setPathInfo(request.getPathInfo());
        copy.setQueryString(request.getQueryString());
        copy.setCookies(request.getCookies());
        copy.setRemoteAddr(request.getRemoteAddr());
        return new HttpContext(copy, null);
    }
}
