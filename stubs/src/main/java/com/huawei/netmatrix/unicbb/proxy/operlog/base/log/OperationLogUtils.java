/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.operlog.base.log.OperationLogUtils,
 * written from its callers in this project. It writes operation log records through SLF4J, to the logger named
 * after this class, one line per record.
 */
package com.huawei.netmatrix.unicbb.proxy.operlog.base.log;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OperationLogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationLogUtils.class);

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private OperationLogUtils() {
    }

    /**
     * Writes one record.
     *
     * @return the record's sequence number in this process, or -1 for a null record
     */
    public static long writeLog(OperLogInfo info) {
        if (info == null) {
            return -1L;
        }
        long seq = SEQUENCE.incrementAndGet();
        LOGGER.info("seq={} time={} level={} user={} terminal={} source={} operation={} target={} result={} detail={}",
            seq, Instant.ofEpochMilli(info.getDateTime()), info.getLevel(), info.getUserId(), info.getTerminal(),
            info.getSource(), info.getOperation(), info.getTargetObj(), info.getResult(), info.getDetail());
        return seq;
    }
}
