/*
 * Takes a lock keyed by a service ID before methods marked with OperationLock,
 * HugeServicePatchLock or RequestLock run, and releases it when such a method throws. The key
 * comes from the second argument as a String, from a request ID or a ServiceReqPara through
 * LockHelper, or, for huge-service patches, with an optional timeout read from the request. A
 * per-thread flag set by doLock tells doUnlock whether the lock on this thread was actually
 * acquired, so the throw path never releases a lock it did not get. Advice here runs only before
 * the call and after a throw, never on a normal return.
 */
package com.huawei.dsoe.dsoemanagementservice.aop;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.operator.LockHelper;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;

import javax.annotation.Resource;

import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ULGrant锁申请代码嵌入，所有被标注的接口，都会加这把锁
 *
 */
@Aspect
@Component
public class LockAndResultProcessAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(LockAndResultProcessAspect.class);

    // 存于线程上下文里标记是否加锁成功了
    private static final ThreadLocal<Boolean> LOCK_RESULT = ThreadLocal.withInitial(() -> Boolean.FALSE);

    // 切入点定义-业务操作拦截
    private static final String SERVICE_OPER_POINT = "@annotation(com.huawei.dsoe.dsoemanagementservice.aop.OperationLock)"
            + " && args(context,serviceID,..)";

    // 切入点定义-新增业务拦截
    private static final String SERVICE_CREATE_POINT = "@annotation(com.huawei.dsoe.dsoemanagementservice.aop.OperationLock)"
            + " && args(context,serviceReqPara,..)";

    // 切入点定义-修改大业务拦截
    private static final String HUGESERVICE_PATCH_POINT = "@annotation(com.huawei.dsoe.dsoemanagementservice.aop.HugeServicePatchLock)"
            + " && args(context,serviceID,serviceReqPara,..)";

    // 切入点定义-请求操作拦截
    private static final String REQ_OPER_POINT = "@annotation(com.huawei.dsoe.dsoemanagementservice.aop.RequestLock)"
            + " && args(context,requestID,..)";

    /**
     * Performs the actual lock, timed lock and unlock calls; every advice method goes through
     * doLock and doUnlock rather than calling it directly.
     */
    @Resource
    private LockOperator lockOperator;

    @Autowired
    private LockHelper lockHelper;

    /**
     * Injected as a lazily resolved proxy, so the operation-log bean is looked up on first use
     * rather than when this aspect is created.
     */
    @Lazy
    @Autowired
    private CommonOperationLogOperator operationLog;

    /**
     * ULGrant入参预处理处理
     *
     * @param context
     *            HTTP请求上下文
     * @param serviceID
     *            业务ID
     * @throws Throwable
     *             系统异常
     */
    @Before(SERVICE_OPER_POINT)
    public void beforeServiceOperation(HttpContext context, String serviceID) throws Throwable {
        // Binding by type through args means this advice matches OperationLock methods whose
        // second parameter is a String; those whose second parameter is a ServiceReqPara match
        // SERVICE_CREATE_POINT instead.
        doLock(serviceID);
    }

    /**
     * ULGrant出参异常处理
     *
     * @param context
     *            Http请求上下文
     * @param serviceID
     *            业务ID
     * @param exception
     *            异常
     * @throws Throwable
     *             系统异常
     */
    @AfterThrowing(pointcut = SERVICE_OPER_POINT, throwing = "exception")
    public void afterServiceOperationException(HttpContext context, String serviceID, Throwable exception)
            throws Throwable {
        // Unlock comes before logging; if doUnlock throws, that exception replaces the original
        // one and the error log line is not written.
        doUnlock(serviceID);
        LOGGER.error("service process failed", exception);
    }

    /**
     * ULGrant入参预处理处理，处理修改大业务的情况
     *
     * @param context
     *            HTTP请求上下文
     * @param serviceID
     *            大业务ID
     * @param serviceReqPara
     *            修改大业务请求
     * @throws Throwable
     *             系统异常
     */
    @Before(HUGESERVICE_PATCH_POINT)
    public void beforeHugeServicePatchOperation(HttpContext context, String serviceID, ServiceReqPara serviceReqPara)
            throws Throwable {
        // A null result means the request carries no timeout, so the default lock call is used;
        // otherwise the Integer is unboxed into the timed overload.
        Integer lockTimeout = lockHelper.parseLockTimeout(serviceReqPara);
        if (lockTimeout == null) {
            doLock(serviceID);
        } else {
            doLock(serviceID, lockTimeout);
        }
    }

    /**
     * ULGrant出参异常处理 - 处理修改大业务的情况
     *
     * @param context
     *            Http请求上下文
     * @param serviceID
     *            大业务ID
     * @param serviceReqPara
     *            修改大业务请求
     * @param exception
     *            异常
     * @throws Throwable
     *             系统异常
     */
    @AfterThrowing(pointcut = HUGESERVICE_PATCH_POINT, throwing = "exception")
    public void afterHugeServicePatchOperationException(HttpContext context, String serviceID,
            ServiceReqPara serviceReqPara, Throwable exception) throws Throwable {
        doUnlock(serviceID);
        LOGGER.error("service process failed", exception);
    }

    /**
     * ULGrant入参预处理 - 处理按请求ID加锁的情况
     *
     * @param context
     *            HTTP请求上下文
     * @param requestID
     *            请求ID
     * @throws Throwable
     *             系统异常
     */
    @Before(REQ_OPER_POINT)
    public void beforeRequestOperation(HttpContext context, String requestID) throws Throwable {
        // The lock key is the service ID derived from the request ID, not the request ID itself.
        doLock(lockHelper.parseServiceID(requestID));
    }

    /**
     * ULGrant出参异常处理 - 处理按请求ID加锁的情况
     *
     * @param context
     *            Http请求上下文
     * @param requestID
     *            请求ID
     * @param exception
     *            异常
     * @throws Throwable
     *             系统异常
     */
    @AfterThrowing(pointcut = REQ_OPER_POINT, throwing = "exception")
    public void afterRequestOperationException(HttpContext context, String requestID, Throwable exception)
            throws Throwable {
        // The request ID is parsed again the same way as in the before advice, so the release
        // targets the same service key that was locked.
        doUnlock(lockHelper.parseServiceID(requestID));
        LOGGER.error("request process failed", exception);
    }

    /**
     * ULGrant入参预处理处理，处理创建业务的情况
     *
     * @param context
     *            HTTP请求上下文
     * @param serviceReqPara
     *            创建业务请求
     * @throws Throwable
     *             系统异常
     */
    @Before(SERVICE_CREATE_POINT)
    public void beforeServiceCreateOperation(HttpContext context, ServiceReqPara serviceReqPara) throws Throwable {
        // On a lock failure a failed create-service operation log is written with an empty service
        // ID, and the exception is rethrown so the target method does not run.
        try {
            doLock(lockHelper.parseServiceID(serviceReqPara));
        } catch (ServiceException exception) {
            operationLog.recordOperationNOKLog(context, "",
                    OperationLogPolicy.CREATE_SERVICE, exception);
            throw exception;
        }
    }

    /**
     * ULGrant出参异常处理 - 处理创建业务的情况
     *
     * @param context
     *            Http请求上下文
     * @param serviceReqPara
     *            创建业务请求
     * @param exception
     *            异常
     * @throws Throwable
     *            系统异常
     */
    @AfterThrowing(pointcut = SERVICE_CREATE_POINT, throwing = "exception")
    public void afterServiceCreateException(HttpContext context, ServiceReqPara serviceReqPara, Throwable exception)
            throws Throwable {
        // The service ID is derived from the request body again, matching the key used by
        // beforeServiceCreateOperation.
        doUnlock(lockHelper.parseServiceID(serviceReqPara));
        LOGGER.error("request process failed", exception);
    }

    private void doLock(String serviceID) throws ServiceException {
        // Resetting to FALSE first matters on reused threads: if an earlier call left TRUE and
        // this lock call throws, the stale TRUE would otherwise make doUnlock release a lock this
        // thread never acquired.
        LOCK_RESULT.set(Boolean.FALSE);
        lockOperator.lock(serviceID);
        // Reached only when lock returns without throwing, so TRUE means the lock is held by this
        // thread.
        LOCK_RESULT.set(Boolean.TRUE);
    }

    private void doLock(String serviceID, int timeout) throws ServiceException {
        LOCK_RESULT.set(Boolean.FALSE);
        lockOperator.lock(serviceID, timeout);
        LOCK_RESULT.set(Boolean.TRUE);
    }

    private void doUnlock(String serviceID) throws ServiceException {
        // ThreadLocal.withInitial guarantees FALSE on a thread that never called doLock, so the
        // value is never null.
        Boolean lockSuccess = LOCK_RESULT.get();

        if (Boolean.TRUE.equals(lockSuccess)) {
            lockOperator.unLock(serviceID);
        }
    }
}
