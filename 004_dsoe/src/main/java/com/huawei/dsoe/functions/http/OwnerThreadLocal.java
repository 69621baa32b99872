/*
 * Holds an HttpContext and a DsoeExtendContext per thread; CloudSopHttpAgent reads the HttpContext
 * to forward the caller's language header.
 */
package com.huawei.dsoe.functions.http;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.extend.DsoeExtendContext;

public final class OwnerThreadLocal {
    /**
     * Inheritable: a thread started after set copies its parent's current value; getters return
     * null where nothing was set or inherited.
     */
    private static final ThreadLocal<HttpContext> HTTP_CONTEXT_TL = new InheritableThreadLocal<>();
    private static final ThreadLocal<DsoeExtendContext> DSOE_CONTEXT_TL = new InheritableThreadLocal<>();

    private OwnerThreadLocal() {
    }

    public static HttpContext getHttpContext() {
        return HTTP_CONTEXT_TL.get();
    }

    public static void setHttpContext(HttpContext httpContext) {
        HTTP_CONTEXT_TL.set(httpContext);
    }

    public static DsoeExtendContext getDsoeExtendContext() {
        return DSOE_CONTEXT_TL.get();
    }

    public static void setDsoeExtendContext(DsoeExtendContext dsoeExtendContext) {
        DSOE_CONTEXT_TL.set(dsoeExtendContext);
    }

}
