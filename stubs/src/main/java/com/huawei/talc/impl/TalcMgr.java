/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * holds the per-thread trace context. Every thread starts with an empty context (trace id 0), so callers
 * may read and change it without a null check; remove() resets a thread to that empty state.
 */
package com.huawei.talc.impl;

public final class TalcMgr {
    private static final TalcMgr INSTANCE = new TalcMgr();

    private final ThreadLocal<TalcThreadCtxExchange> threadLocal = ThreadLocal.withInitial(TalcThreadCtxExchange::new);

    private TalcMgr() {
    }

    public static TalcMgr getInstance() {
        return INSTANCE;
    }

    public ThreadLocal<TalcThreadCtxExchange> getThreadLocal() {
        return threadLocal;
    }
}
