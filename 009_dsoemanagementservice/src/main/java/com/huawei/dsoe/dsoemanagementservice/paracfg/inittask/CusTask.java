/*
 * Base Runnable that copies the tracing context of the thread that creates it onto the thread that
 * runs it, then logs before and after the subclass's doTask. The parent context is captured by a
 * field initializer, so a task must be constructed on the submitting thread.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg.inittask;

import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CusTask implements Runnable  {
    private static final Logger LOGGER = LoggerFactory.getLogger(CusTask.class);

    private final TalcThreadCtxExchange parentCtx = (TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get();

    @Override
    public void run() {
        if (parentCtx != null) {
            // Trace id, parent id, span id and sampling are copied; this assumes the running
            // thread also has a context object.
            TalcThreadCtxExchange subCtx = (TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get();
            subCtx.setTraceID(parentCtx.getTraceID());
            subCtx.setParentID(parentCtx.getParentID());
            subCtx.setSpanID(parentCtx.getSpanID());
            subCtx.setSampling(parentCtx.getSampling());
        }
        String taskName = getTaskName();
        // Object's toString gives the class name and hash code, which pairs the begin and end log
        // lines of one task; subclass overrides do not affect it.
        String toStr = super.toString();
        LOGGER.info("doTask begin : taskName = {} hashCode = {}", taskName, toStr);
        // If doTask throws, the end line is not logged.
        doTask();
        LOGGER.info("doTask end : taskName = {} hashCode = {}", taskName, toStr);
    }

    protected abstract void doTask();

    protected abstract String getTaskName();
}
