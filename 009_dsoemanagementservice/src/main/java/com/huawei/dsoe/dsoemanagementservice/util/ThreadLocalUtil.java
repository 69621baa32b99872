/*
 * Manages per-thread context for request handling: an operator map in a private ThreadLocal, a log
 * routing key in the Log4j ThreadContext, and the trace data held by TalcMgr. It also carries the
 * HTTP context to worker threads. buildThreadContext runs on the request thread,
 * recoverHttpContext installs the context on the worker, and removeHttpContext clears it when the
 * worker finishes.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.functions.http.OwnerThreadLocal;
import com.huawei.netmatrix.unicbb.util.context.HttpContextStructure;
import com.huawei.talc.impl.TalcMgr;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;

/**
 * ThreadLocal变量分类管理工具<br>
 *
 */
public final class ThreadLocalUtil {

    private static final String LOG_ROUTE_KEY = "ROUTINGKEY";

    /**
     * The map stays bound to the thread until clearOperationInfo is called, so a pooled thread
     * keeps the previous request's operator unless it is cleared.
     */
    private static final ThreadLocal<Map<String, String>> OPERATIONINFO_DATA = new ThreadLocal<>();

    private ThreadLocalUtil() {
        // do nothing while instantiated
    }

    /**
     * 设置操作人信息
     *
     * @param operationInfo 操作人信息
     */
    public static void setOperationInfo(Map<String, String> operationInfo) {
        OPERATIONINFO_DATA.set(operationInfo);
    }

    /**
     * 获取操作人信息
     *
     * @return 操作人信息
     */
    public static Map<String, String> getOperationInfo() {
        return OPERATIONINFO_DATA.get();
    }

    /**
     * 清除操作人信息
     */
    public static void clearOperationInfo() {
        OPERATIONINFO_DATA.remove();
    }

    /**
     * 设置日志路由键
     *
     * @param logRouteKey 日志路由键
     */
    public static void setLogRouteKey(String logRouteKey) {
        // A null or empty key is ignored, so any route key already on the thread stays in effect.
        // Call removeLogRouteKey to clear it.
        if (StringUtils.isNotEmpty(logRouteKey)) {
            ThreadContext.put(LOG_ROUTE_KEY, logRouteKey);
        }
    }

    /**
     * 移除日志路由键
     */
    public static void removeLogRouteKey() {
        ThreadContext.remove(LOG_ROUTE_KEY);
    }

    /**
     * 清理TraceID
     */
    public static void cleanTraceID() {
        TalcMgr.getInstance().getThreadLocal().remove();
    }

    /**
     * 构建ThreadContext
     *
     * @return ThreadContextTransfer 线程上下文传递
     */
    public static ThreadContextTransfer buildThreadContext() {
        ThreadContextTransfer threadContext = new ThreadContextTransfer();
        // Nothing is attached when the current thread has no global HttpContext, or when the
        // constructed copy has no servlet request. The worker then gets no HTTP_CONTEXT to
        // recover.
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        if (httpContext != null) {
            HttpContextStructure httpContextStructure = SpringContextUtil.getBean(HttpContextStructure.class);
            HttpContext cloneHttpContext = httpContextStructure.constructHttpContext(httpContext);
            if (cloneHttpContext != null
                && cloneHttpContext.getHttpServletRequest() != null) {
                threadContext.appendExtParam("HTTP_CONTEXT", cloneHttpContext);
            }
        }
        return threadContext;
    }

    /**
     * 从ThreadContext中恢复上下文
     *
     * @param threadContext 线程上下文传递
     */
    public static void recoverHttpContext(ThreadContextTransfer threadContext) {
        // When the task runs on the thread that built the context, the thread already has its
        // HttpContext, so nothing is installed here and removeHttpContext must not clear it
        // either.
        if (threadContext != null && threadContext.isSameThread()){
            return;
        }
        // The value is read through the static ThreadContextTransfer.getLocalParam, not from the
        // threadContext argument, and it is installed in both the global holder and
        // OwnerThreadLocal.
        HttpContext httpContext = ThreadContextTransfer.getLocalParam("HTTP_CONTEXT", HttpContext.class);
        if (httpContext != null) {
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
            OwnerThreadLocal.setHttpContext(httpContext);
        }
    }

    /**
     * 销毁上下文
     *
     * @param threadContext 线程上下文传递
     */
    public static void removeHttpContext(ThreadContextTransfer threadContext) {
        if (threadContext!= null && threadContext.isSameThread()){
            return;
        }
        // Clears both holders set by recoverHttpContext, so a pooled worker does not keep one
        // request's HttpContext into the next task.
        HttpContextThreadLocalUtil.removeGlobalHttpContext();
        OwnerThreadLocal.setHttpContext(null);
    }

}
