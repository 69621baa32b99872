/*
 * Carries per-thread state from one thread to another: construction snapshots the current thread's
 * Talc trace context, its extension parameter map and the log4j "ROUTINGKEY" value, and
 * recoverContext, run on another thread, installs them there. recoverContext does nothing on the
 * thread that built the object. Saving or restoring a trace also copies it into the T_*
 * thread-locals. Later, recoverLocalTraceInfo can rebuild a Talc context from those copies if the
 * thread has lost its own. clearLocalParam and clearLocalTraceInfo drop these thread-locals, but
 * the Talc context and ROUTINGKEY stay.
 */
package com.huawei.dsoe.cbb.util;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadContextTransfer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadContextTransfer.class);

    /**
     * Created lazily by appendThreadExtParam; it stays unset on a thread until something is
     * appended or a non-empty snapshot is recovered.
     */
    private static final ThreadLocal<Map<String, Object>> LOCAL_EXT_PARAMS = new ThreadLocal<>();

    /**
     * T_TRACE_ID and the four fields below are a per-thread copy of the last saved trace; a null
     * or non-positive T_TRACE_ID means nothing to restore.
     */
    private static final ThreadLocal<Long> T_TRACE_ID = new ThreadLocal<>();

    private static final ThreadLocal<Long> T_SPAN_ID = new ThreadLocal<>();

    private static final ThreadLocal<Long> T_PARENT_ID = new ThreadLocal<>();

    private static final ThreadLocal<String> T_TRACE_BUSINESS = new ThreadLocal<>();

    private static final ThreadLocal<Boolean> T_SAMPLING = new ThreadLocal<>();

    private Map<String, Object> extMap;

    private long traceID;

    private long spanID;

    private long parentID;

    private String traceBusiness;

    private boolean sampling;

    private String routingKey;

    /**
     * Id of the thread that built the object; isSameThread compares against it.
     */
    private final long tid;

    public ThreadContextTransfer() {
        storeInfo();
        tid = Thread.currentThread().getId();
    }

    public void recoverContext() {
        if (isSameThread()) {
            return;
        }
        // Order is trace, then extension parameters, then logging key; each step overwrites the
        // target thread's current values.
        recoverTraceInfo();
        recoverExtParam();
        recoverLogInfo();
    }

    public boolean isSameThread() {
        return Thread.currentThread().getId() == tid;
    }

    public static Map<String, Object> getLocalParams() {
        // The empty map returned when nothing is set is not stored, so putting into it does not
        // change this thread's parameters.
        return Optional.ofNullable(LOCAL_EXT_PARAMS.get()).orElse(new HashMap<>());
    }

    public static <T> T getLocalParam(String key, Class<T> type) {
        // Returns null when there is no map, no such key, a null value, or a value not assignable
        // to type; a stored Integer read as Number is returned, and read as String gives null.
        return CastUtil.castModel(Optional.ofNullable(LOCAL_EXT_PARAMS.get()).map(v -> v.get(key))
                .filter(v -> type.isAssignableFrom(v.getClass())).orElse(null));
    }

    /**
     * 存放扩展字段
     *
     * @param key
     * @param value
     */
    public void appendExtParam(String key, Object value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // Changes only this snapshot: the value reaches a thread only when recoverContext runs
        // there, and the creating thread's own map is untouched.
        extMap.put(key, value);
    }

    /**
     * 当前线程存放扩展字段
     *
     * @param key
     * @param value
     */
    public static void appendThreadExtParam(String key, Object value) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> params = LOCAL_EXT_PARAMS.get();
        if (params == null) {
            params = new HashMap<>();
            LOCAL_EXT_PARAMS.set(params);
        }
        params.put(key, value);
    }

    /**
     * 当前线程中移除扩展字段
     *
     * @param key
     */
    public static void removeThreadExtParam(String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> params = LOCAL_EXT_PARAMS.get();
        if (MapUtils.isNotEmpty(params)) {
            // Removing the last key leaves an empty map in the thread-local rather than clearing
            // it.
            params.remove(key);
        }
    }

    public static void clearLocalParam() {
        LOCAL_EXT_PARAMS.remove();
        clearLocalTraceInfo();
        LOGGER.info("clear localParam");
    }

    private void storeInfo() {
        storeTraceInfo();
        storeExtParam();
        storeLogInfo();
    }

    private void storeLogInfo() {
        routingKey = ThreadContext.get("ROUTINGKEY");
    }

    private void storeTraceInfo() {
        // With no Talc context, traceID stays 0, so recoverTraceInfo later does nothing and the
        // T_* copies are not written.
        TalcThreadCtxExchange ctx = TalcMgr.getInstance().getThreadLocal().get();
        if (ctx != null) {
            traceID = ctx.getTraceID();
            spanID = ctx.getSpanID();
            parentID = ctx.getParentID();
            traceBusiness = ctx.getTraceBusiness();
            sampling = ctx.getSampling();
            LOGGER.info("save traceID : {}", traceID);
            saveLocalTraceInfo();
        }
    }

    private void storeExtParam() {
        // Copied so that later changes on the creating thread do not alter what recoverContext
        // installs.
        extMap = new HashMap<>(getLocalParams());
    }

    /**
     * 恢复调用链上下文
     */
    public void recoverTraceInfo() {
        // A positive traceID is the only sign that a trace was captured; 0 skips the restore
        // entirely.
        if (traceID > 0) {
            TalcThreadCtxExchange ctx = new TalcThreadCtxExchange();
            ctx.setTraceID(traceID);
            ctx.setParentID(parentID);
            ctx.setSpanID(spanID);
            ctx.setTraceBusiness(traceBusiness);
            ctx.setSampling(sampling);
            TalcMgr.getInstance().getThreadLocal().set(ctx);
            LOGGER.info("recover traceID : {}", traceID);

            saveLocalTraceInfo();
        }
    }

    private void saveLocalTraceInfo() {
        if (traceID > 0) {
            T_TRACE_ID.set(traceID);
            T_PARENT_ID.set(parentID);
            T_SPAN_ID.set(spanID);
            T_TRACE_BUSINESS.set(traceBusiness);
            T_SAMPLING.set(sampling);
        }
    }

    public static void recoverLocalTraceInfo() {
        // Keeps an existing valid trace; only a missing context or a non-positive trace id is
        // replaced from the T_* copies.
        TalcThreadCtxExchange ctx = TalcMgr.getInstance().getThreadLocal().get();
        if (ctx != null && ctx.getTraceID() > 0) {
            return;
        }

        Long tTraceID = T_TRACE_ID.get();
        if (tTraceID == null || tTraceID <= 0) {
            return;
        }

        ctx = new TalcThreadCtxExchange();
        ctx.setTraceID(tTraceID);
        ctx.setParentID(T_PARENT_ID.get());
        ctx.setSpanID(T_SPAN_ID.get());
        ctx.setTraceBusiness(T_TRACE_BUSINESS.get());
        ctx.setSampling(T_SAMPLING.get());
        TalcMgr.getInstance().getThreadLocal().set(ctx);
        LOGGER.warn("recover missed traceID : {}", tTraceID);
    }

    public static void initLocalTraceInfo() {
        // Building a throwaway instance records the current Talc context into this thread's T_*
        // copies as a side effect; the instance itself is discarded.
        new ThreadContextTransfer().storeTraceInfo();
    }

    private void recoverExtParam() {
        if (MapUtils.isNotEmpty(extMap)) {
            // Each recovery installs a fresh copy, so several threads restored from one snapshot
            // do not share a map.
            LOCAL_EXT_PARAMS.set(new HashMap<>(extMap));
        } else {
            // An empty snapshot removes any parameters already on the target thread instead of
            // leaving them in place.
            LOCAL_EXT_PARAMS.remove();
        }
    }

    private void recoverLogInfo() {
        ThreadContext.put("ROUTINGKEY", routingKey);
    }

    public static void clearLocalTraceInfo() {
        // Only the T_* copies are removed; the Talc thread-local context is not changed.
        T_TRACE_ID.remove();
        T_PARENT_ID.remove();
        T_TRACE_BUSINESS.remove();
        T_SPAN_ID.remove();
        T_SAMPLING.remove();
    }

}
