/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.date.TimeConverterUtils, written from its
 * callers in this project. Formats a time for the client of a request as "yyyy-MM-dd HH:mm:ss" in the time zone
 * its "timezone" cookie names (a zone id such as Asia/Shanghai or an offset such as +08:00), else in this
 * machine's zone.
 */
package com.huawei.netmatrix.unicbb.util.date;

import com.huawei.bsp.roa.common.HttpContext;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class TimeConverterUtils {
    private static final String TIMEZONE_COOKIE = "timezone";

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TimeConverterUtils() {
    }

    public static String getDateFormatByHttpContext(Long timeInMillis, HttpContext context) {
        if (timeInMillis == null) {
            return null;
        }
        return FORMAT.format(Instant.ofEpochMilli(timeInMillis).atZone(zoneOf(context)));
    }

    private static ZoneId zoneOf(HttpContext context) {
        HttpServletRequest request = context == null ? null : context.getHttpServletRequest();
        Cookie[] cookies = request == null ? null : request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (TIMEZONE_COOKIE.equalsIgnoreCase(cookie.getName()) && cookie.getValue() != null) {
                    try {
                        return ZoneId.of(cookie.getValue().trim());
                    } catch (DateTimeException e) {
                        break;
                    }
                }
            }
        }
        return ZoneId.systemDefault();
    }
}
