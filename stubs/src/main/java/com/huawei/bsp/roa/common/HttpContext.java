/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * what a resource method receives about its HTTP exchange - the servlet request it reads and the
 * servlet response whose status it sets.
 */
package com.huawei.bsp.roa.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContext {
    private final HttpServletRequest httpServletRequest;

    private final HttpServletResponse httpServletResponse;

    public HttpContext(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    /**
     * Sets the status of the response; a context without a response (an internal call) ignores it.
     */
    public void setResponseStatus(int status) {
        if (httpServletResponse != null) {
            httpServletResponse.setStatus(status);
        }
    }
}
