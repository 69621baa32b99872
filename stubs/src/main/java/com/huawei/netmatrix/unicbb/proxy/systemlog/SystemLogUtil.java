/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.systemlog.SystemLogUtil, written from
 * its callers in this project. It writes system (audit) log records through SLF4J, to the logger named after this
 * class, one line per record.
 */
package com.huawei.netmatrix.unicbb.proxy.systemlog;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemLogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemLogUtil.class);

    private SystemLogUtil() {
    }

    public static void writeSystemLog(AuditLog log) {
        if (log == null) {
            return;
        }
        LOGGER.info("time={} severity={} source={} operation={} result={} detail={}",
            Instant.ofEpochMilli(log.getTime()), log.getSeverity(), log.getSource(), log.getOperation(),
            log.getResult(), log.getDetail());
    }
}
