/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.log.ExceptionStackLogger, written from
 * its callers in this project. Renders an exception's stack trace as text for the log.
 */
package com.huawei.netmatrix.unicbb.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionStackLogger {
    private ExceptionStackLogger() {
    }

    public static String getCallStack(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        try (PrintWriter printer = new PrintWriter(writer)) {
            throwable.printStackTrace(printer);
        }
        return writer.toString();
    }
}
