/*
 * Converts timestamps between epoch milliseconds and text. timeStrToLong accepts either a
 * "yyyy-MM-dd HH:mm:ss" date or a plain millisecond number. getDateFormatByHttpContext hands
 * formatting to TimeConverterUtils only when the request carries cookies, and otherwise falls back
 * to timeLongToStr.
 */
package com.huawei.dsoe.dsoemanagementservice.common.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.date.TimeConverterUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时间转换工具类
 */
public final class TimeConverterUtil {

    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeConverterUtil.class);

    /**
     * DATEFORMAT
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeConverterUtil() {

    }

    /**
     * timeLongToStr
     *
     * @param time time
     * @return String
     */
    public static String timeLongToStr(Long time) {
        // A null input gives null. Any other value, such as 1700000000000L, becomes the digits
        // "1700000000000".
        if (Objects.isNull(time)) {
            LOGGER.info("timeStrToLong return null as time is null");
            return null;
        }
        return String.valueOf(time);

    }

    /**
     * timeStrToLong
     *
     * @param time time
     * @param paramName paramName
     * @return Long
     * @throws ServiceException
     */
    public static Long timeStrToLong(String time, String paramName) throws ServiceException {
        // Null or empty text yields 0L, not null, so a missing time looks like epoch zero.
        // Whitespace-only text is not empty and goes on to parsing.
        if (StringUtils.isEmpty(time)) {
            LOGGER.info("timeStrToLong return null as time is null");
            return 0L;
        }
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // parses in the JVM default time zone and is lenient by default.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        // Parsing with a ParsePosition returns null on failure instead of throwing. It reads only
        // as far as the pattern needs, so text after a valid date is ignored.
        Date date = dateFormat.parse(time, new ParsePosition(0));
        if (null == date) {
            try {
                // Text that is not a date is tried as epoch milliseconds, so "1700000000000" comes
                // back as that number. Text like "12abc" fails both ways and raises
                // TIMESTAMP_TRANS_FAILED naming paramName.
                return Long.parseLong(time);
            } catch (NumberFormatException e) {
                LOGGER.error("parse unix time failed,value:{}", time);
                throw new InnerServiceException(ExceptionErrorCode.TIMESTAMP_TRANS_FAILED, paramName);
            }
        }
        return date.getTime();
    }

    /**
     * getDateFormatByHttpContext
     *
     * @param timeInMillis timeInMillis
     * @param context context
     * @return String
     */
    public static String getDateFormatByHttpContext(Long timeInMillis, HttpContext context) {
        // Both null and 0 give null.
        if (timeInMillis == null || timeInMillis.compareTo(0L) == 0) {
            return null;
        }
        // Without a request carrying at least one cookie, the result is the raw millisecond string
        // from timeLongToStr, not a formatted date.
        if (context == null || context.getHttpServletRequest() == null
                || ArrayUtils.isEmpty(context.getHttpServletRequest().getCookies())) {
            LOGGER.warn("getDateFormatByHttpContext failed, no cookies found, service local is used");
            return TimeConverterUtil.timeLongToStr(timeInMillis);
        }
        return TimeConverterUtils.getDateFormatByHttpContext(timeInMillis, context);
    }
}
