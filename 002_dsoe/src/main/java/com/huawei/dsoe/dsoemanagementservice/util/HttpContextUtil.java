/*
 * Copies a servlet request wrapped in an HttpContext into plain maps, and URL-decodes single query
 * values. getParameterMap and getReqHeader each return a new map that may be empty but is never
 * null. decode turns an encoding failure into BadReqException, which carries the field name and
 * the raw value.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.google.common.collect.Maps;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class HttpContextUtil {
    private HttpContextUtil() {
    }

    /**
     * Keeps only the first value of each parameter, so ?a=1&a=2 gives a=1. Empty keys and
     * parameters with no values are skipped, and a null context or request gives an empty map.
     */
    public static Map<String, Object> getParameterMap(HttpContext context) {
        Map<String, Object> parameterMap = new HashMap<>();
        Map<String, String[]> queryMap =
            Optional.ofNullable(context).map(HttpContext::getHttpServletRequest).map(ServletRequest::getParameterMap)
                .orElse(null);
        if (MapUtils.isEmpty(queryMap)) {
            return parameterMap;
        }
        for (Map.Entry<String, String[]> entry : queryMap.entrySet()) {
            String key = entry.getKey();
            String[] value = entry.getValue();
            if (StringUtils.isNotEmpty(key) && ArrayUtils.isNotEmpty(value)) {
                parameterMap.put(key, value[0]);
            }
        }

        return parameterMap;
    }

    /**
     * Returns null, not an empty string, for null or empty input. Decoding turns '+' into a space,
     * so "a%20b+c" becomes "a b c". A malformed escape such as "%zz" throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String decode(String param, String name) throws BadReqException {
        String filterInfo = null;
        try {
            if (StringUtils.isNotEmpty(param)) {
                filterInfo = URLDecoder.decode(param, StandardCharsets.UTF_8.toString());
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID,
                new String[] {name, param});
        }
        return filterInfo;
    }

    /**
     * Only the context is null-checked; the request taken from it is used directly. When a header
     * repeats, getHeader gives its first value. A null name enumeration, which the servlet API
     * allows when header access is not permitted, gives an empty map. Keys keep the case the
     * container reports, and HashMap lookups are case-sensitive.
     */
    public static Map<String, String> getReqHeader(HttpContext context) {
        Map<String, String> headerMap = Maps.newHashMap();
        if (null != context) {
            HttpServletRequest httpServletRequest = context.getHttpServletRequest();
            Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
            if (null == headerNames) {
                return headerMap;
            }
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                headerMap.put(headerName, httpServletRequest.getHeader(headerName));
            }
        }
        return headerMap;
    }
}
