/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.restclient.resthelper.request.HttpContextUtil, written from its callers in this
 * project. It reads the calling user and the caller's address from an incoming request: the user from the
 * x-user-name header the gateway sets (else the container's remote user), the address from the first
 * X-Forwarded-For entry (else the connection's remote address).
 */
package com.huawei.netmatrix.unicbb.restclient.resthelper.request;

import com.huawei.bsp.roa.common.HttpContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class HttpContextUtil {
    private static final String USER_NAME_HEADER = "x-user-name";

    private static final String FORWARDED_FOR_HEADER = "X-Forwarded-For";

    private HttpContextUtil() {
    }

    public static String getUserName(HttpContext context) {
        return context == null ? null : getUserName(context.getHttpServletRequest());
    }

    public static String getUserName(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String userName = request.getHeader(USER_NAME_HEADER);
        return StringUtils.isNotBlank(userName) ? userName : request.getRemoteUser();
    }

    public static String getLoginAddress(HttpContext context) {
        return context == null ? null : getLoginAddress(context.getHttpServletRequest());
    }

    public static String getLoginAddress(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String forwarded = request.getHeader(FORWARDED_FOR_HEADER);
        if (StringUtils.isNotBlank(forwarded)) {
            return StringUtils.trim(StringUtils.substringBefore(forwarded, ","));
        }
        return request.getRemoteAddr();
    }
}
