/*
 * Keeps one HttpContext per thread so that deeper code can read the request context without it
 * being passed along. A pooled thread that skips removeGlobalHttpContext still returns the
 * previous value on its next task.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.bsp.roa.common.HttpContext;

public final class HttpContextThreadLocalUtil {
    private static final ThreadLocal<HttpContext> GLOBALHTTPCONTEXTTHREADLOCAL =
        new ThreadLocal<HttpContext>();

    private HttpContextThreadLocalUtil() {
    }

    public static HttpContext getGlobalHttpContext() {
        return GLOBALHTTPCONTEXTTHREADLOCAL.get();
    }

    public static void setGlobalHttpContext(HttpContext httpContext) {
        GLOBALHTTPCONTEXTTHREADLOCAL.set(httpContext);
    }

    public static void removeGlobalHttpContext() {
        GLOBALHTTPCONTEXTTHREADLOCAL.remove();
    }
}
