/*
 * Converts between epoch milliseconds and local date-time text in the JVM default time zone.
 * convert turns stored millis into a seconds-precision string. reverse accepts either a plain
 * digit string, returned as millis, or formatted text parsed with optional milliseconds. Parse
 * failures become BadReqException.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * DateTimeConverter
 */
public class DateTimeConverter implements FieldConverter {
    private static final DateTimeFormatter FORMATTER_S = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Parsing accepts text with or without a trailing .SSS part; when formatting a LocalDateTime
     * the optional part is printed, so now() includes milliseconds.
     */
    private static final DateTimeFormatter FORMATTER_MS = new DateTimeFormatterBuilder().parseCaseInsensitive()
        .appendPattern("yyyy-MM-dd HH:mm:ss").optionalStart().appendPattern(".SSS").optionalEnd().toFormatter();

    /**
     * get current time
     * 
     * @return string
     */
    public static String now() {
        return LocalDateTime.now().format(FORMATTER_MS);
    }

    /**
     * convert timeStr to mills
     * 
     * @param time
     *            timeStr
     * @return mills
     * @throws DateTimeException
     *             DateTimeException
     */
    public static Long convert(String time) {
        if (StringUtils.isEmpty(time)) {
            // An empty string gives 0, and a null string gives null.
            return Objects.nonNull(time) ? 0L : null;
        }
        // The text is read in the default zone, so the same string yields different millis on
        // hosts in different zones; malformed text throws DateTimeException.
        return LocalDateTime.parse(time, FORMATTER_MS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * convert mills to timeStr
     * 
     * @param time
     *            mills
     * @return timeStr
     * @throws DateTimeException
     *             DateTimeException
     */
    public static String convert(Long time) {
        // Zero and negative millis count as no time and give null, so 0 returns null rather than
        // the epoch start.
        if (Objects.isNull(time) || time <= 0) {
            return null;
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()).format(FORMATTER_S);
    }

    @Override
    public Object convert(Object srcValue, Class<?> dstType) throws ServiceException {
        if (Objects.isNull(srcValue)) {
            return null;
        }
        try {
            return convert((Long) srcValue);
        } catch (DateTimeException e) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {"time", JsonUtil.toJson(srcValue)});
        }
    }

    @Override
    public Object reverse(Object srcValue, Class<?> dstType) throws ServiceException {
        // Any non-string value, including null, gives null.
        if (!(srcValue instanceof String)) {
            return null;
        }
        String input = (String) srcValue;
        // is mills
        if (StringUtils.isNumeric(input)) {
            long mills = Long.parseLong(input);
            if (mills >= 0) {
                return mills;
            }
        }
        try {
            return convert((String) srcValue);
        } catch (DateTimeException e) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {"time", (String) srcValue});
        }
    }

}
