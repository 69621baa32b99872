/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.util.ExceptionMgrUtil, written
 * from its callers in this project. Reads the trace id of the current thread's call chain (0 when there is
 * none) so an exception can name it.
 */
package com.huawei.netmatrix.unicbb.exception.util;

import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

public final class ExceptionMgrUtil {
    private ExceptionMgrUtil() {
    }

    public static long getTraceIDFromContext() {
        TalcThreadCtxExchange ctx = TalcMgr.getInstance().getThreadLocal().get();
        return ctx == null ? 0L : ctx.getTraceID();
    }
}
