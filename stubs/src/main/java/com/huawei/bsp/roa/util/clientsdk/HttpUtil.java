/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * helpers of the generated REST client - escaping a path segment and choosing a Content-Type.
 */
package com.huawei.bsp.roa.util.clientsdk;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class HttpUtil {
    private static final String JSON = "application/json";

    private HttpUtil() {
    }

    /**
     * Escapes a value for use as one segment of a URL path (UTF-8 percent-encoding, space as %20).
     */
    public static String escapeString(String str) {
        return URLEncoder.encode(str, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Picks the Content-Type to send: JSON when it is offered (or nothing is offered), else the first one.
     */
    public static String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes == null || contentTypes.length == 0) {
            return JSON;
        }
        for (String contentType : contentTypes) {
            if (contentType != null && contentType.trim().toLowerCase(Locale.ROOT).startsWith(JSON)) {
                return contentType;
            }
        }
        return contentTypes[0];
    }
}
