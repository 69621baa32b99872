/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.operlog.ExceptionProcess, written from
 * its callers in this project. It turns a ServiceException into the text an operation log record carries: the
 * error id, the message and the description, reason, detail and advice arguments, one part per line.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class ExceptionProcess {
    private ExceptionProcess() {
    }

    /**
     * @param lang language of the caller; the arguments are already text, so they are used as they are
     * @param exception the exception, null gives ""
     * @param needI18N whether the arguments are put into the text (false: id and message only)
     * @param separator text between the parts, null for the line separator
     */
    public static String parseException2String(String lang, ServiceException exception, boolean needI18N,
        String separator) {
        if (exception == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        if (StringUtils.isNotEmpty(exception.getId())) {
            parts.add(exception.getId());
        }
        if (StringUtils.isNotEmpty(exception.getMessage()) && !exception.getMessage().equals(exception.getId())) {
            parts.add(exception.getMessage());
        }
        ExceptionArgs args = exception.getExceptionArgs();
        if (needI18N && args != null) {
            addArgs(parts, "description", args.getDescArgs());
            addArgs(parts, "reason", args.getReasonArgs());
            addArgs(parts, "detail", args.getDetailArgs());
            addArgs(parts, "advice", args.getAdviceArgs());
        }
        return String.join(separator == null ? System.lineSeparator() : separator, parts);
    }

    private static void addArgs(List<String> parts, String name, String[] values) {
        if (ArrayUtils.isNotEmpty(values)) {
            parts.add(name + ": " + String.join(", ", values));
        }
    }
}
