/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser, written
 * from its callers in this project. Names the service and the interface function behind a REST URL, for error
 * texts: the service is the first path segment after "/rest" (or the first segment), the function is the HTTP
 * method with the path without its query, e.g. "POST /rest/dsoe/v1/services". An empty URL gives "".
 */
package com.huawei.netmatrix.unicbb.exception;

import java.net.URI;
import java.util.Locale;

public final class InterfaceFuncNameParser {
    private static final InterfaceFuncNameParser INSTANCE = new InterfaceFuncNameParser();

    private static final String REST_ROOT = "rest";

    private InterfaceFuncNameParser() {
    }

    public static InterfaceFuncNameParser getInstance() {
        return INSTANCE;
    }

    public String getServiceNameFromURL(String url, String method) {
        String[] segments = pathOf(url).split("/");
        boolean afterRest = false;
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!afterRest && REST_ROOT.equals(segment)) {
                afterRest = true;
                continue;
            }
            return segment;
        }
        return "";
    }

    public String getFuncNameFromURL(String url, String method) {
        String path = pathOf(url);
        if (path.isEmpty()) {
            return "";
        }
        return method == null || method.isEmpty() ? path : method.toUpperCase(Locale.ENGLISH) + " " + path;
    }

    private static String pathOf(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        String text = url.trim();
        int query = text.indexOf('?');
        if (query >= 0) {
            text = text.substring(0, query);
        }
        if (text.contains("://")) {
            try {
                String path = URI.create(text).getPath();
                return path == null ? "" : path;
            } catch (IllegalArgumentException e) {
                return text;
            }
        }
        return text;
    }
}
