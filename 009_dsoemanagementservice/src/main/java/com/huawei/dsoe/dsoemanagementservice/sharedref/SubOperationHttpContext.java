/*
 * Gives sub-operations an HttpContext built from the caller's servlet request plus a replacement
 * body. Each response-related method shown, including the reads, throws IllegalArgumentException
 * with NOT_ALLOW_MODIFY_CONTEXT, so a handler run under this context cannot read or change the
 * caller's response through it.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.exception.SharedReferenceErrorCode;

import javax.servlet.http.Cookie;

public class SubOperationHttpContext extends HttpContext {

    public SubOperationHttpContext(HttpContext context, byte[] reqBody) {
        // No response object is passed to the parent context, which is why every response accessor
        // is blocked.
        super(new SubOperationServletRequest(context.getHttpServletRequest(), reqBody), null);
    }


    public boolean isHaveResponseSetStatus() {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    public int getResponseStatus() {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    @Override
    public void setResponseStatus(int statu) {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    public void setResponseHeader(String name, String value) {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    public void setResponseIntHeader(String name, int value) {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    public void setResponseDateHeader(String name, long value) {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }

    public void addResponseCookie(Cookie cookie) {
        throw new IllegalArgumentException(SharedReferenceErrorCode.NOT_ALLOW_MODIFY_CONTEXT);
    }
}
