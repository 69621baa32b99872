/*
 * Serves request-level operations: reading requests, and retrying, rolling back, stepping forward
 * or stepping backward a request's service. Each mutating operation goes through doRequest, which
 * loads the request by id, runs a per-operation lambda, records a failure operation log for a
 * ServiceException and always clears the log4j ThreadContext. The lambdas validate through the
 * validator, tag the ThreadContext with the service type under ROUTINGKEY, hand the service to the
 * matching handler, then call resetContext.resetContextStatus with the request id. Retry and
 * rollback have public do...Action variants that first set the thread-local HttpContext, and their
 * locked entry points simply delegate to them.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.FunctionConsumer;
import com.huawei.dsoe.dsoemanagementservice.aop.RequestLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.RequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.rollback.RollbackHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.step.StepBackwardHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.step.StepForwardHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.RequestHandler;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.RequestResourceValidator;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Implementation of RequestResourceDelegate
 */
@Component
@Lazy
public class RequestResourceDelegateImpl implements RequestResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestResourceDelegateImpl.class);
    /**
     * Log4j ThreadContext key under which each operation stores the service type; doRequest's
     * finally removes it with clearAll.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Autowired
    @Lazy
    private RequestHandler requesthandler;
    @Autowired
    @Lazy
    private RequestResourceValidator validator;
    @Autowired
    @Lazy
    private RequestDao requestDao;
    @Resource
    @Lazy
    private ContextOper resetContext;
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;
    /**
     * Second ServiceDao, bound to the uncommitted bean; rollback falls back to it when the
     * committed service does not match the request.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao unCommitServiceDao;
    @Resource(name = "requestRetryHandler")
    @Lazy
    private RequestRetryHandler requestRetryHandler;
    @Resource(name = "rollbackHandler")
    @Lazy
    private RollbackHandler rollbackHandler;
    @Resource(name = "stepForwardHandler")
    @Lazy
    private StepForwardHandler stepForwardHandler;
    @Resource(name = "StepBackwardHandler")
    @Lazy
    private StepBackwardHandler stepBackwardHandler;
    @Resource
    @Lazy
    private LockOperator lockOperator;
    @Autowired
    @Lazy
    private CommonOperationLogOperator operationLog;

    public List<RequestInfo> getRequestList(HttpContext httpContext, String requestList) throws ServiceException {
        // A null or empty id list returns a new empty list without calling the handler.
        if (StringUtils.isEmpty(requestList)) {
            return Lists.newArrayList();
        }
        // StringUtils.split drops empty tokens, so "a,,b" yields [a, b] and ",," yields an empty
        // array.
        String[] uuidList = StringUtils.split(requestList, ",");
        return requesthandler.getRequestList(Arrays.asList(uuidList));
    }

    @Override
    public RequestInfo getRequest(HttpContext httpContext, String requestID) throws ServiceException {
        RequestInfo requestInfo = requesthandler.getRequest(requestID);
        // Privacy processing is applied to the loaded request before it is returned to the caller.
        ServiceInfoPrivacyProtector.processRequestInfo(requestInfo);
        return requestInfo;
    }

    @Override
    @RequestLock
    public void retryFailedRequest(HttpContext httpContext, String requestID) throws ServiceException {
        doRetryAction(httpContext, requestID);
    }

    /**
     * Do retry action
     *
     * @param httpContext HttpContext
     * @param requestID request id
     * @throws ServiceException service exception
     */
    public void doRetryAction(HttpContext httpContext, String requestID) throws ServiceException {
        // The context is published through HttpContextThreadLocalUtil before any lookup, even when
        // requestID turns out to be empty.
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        doRequest(httpContext, requestID, OperationLogPolicy.RETRY_SERVICE, requestInfo -> {
            // Runs inside doRequest, so the request is already known to exist; a finished,
            // successful request ends here without retrying.
            if (checkRequestNoNeedRetry(httpContext, requestID, requestInfo)) {
                return;
            }

            // Validation yields the service to retry; its type then tags the log context.
            ServiceInfo serviceInfo = validator.validateRetryRequest(requestInfo);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());

            // Compares the intended provision state, not the current one: when the retry aims at
            // TERMINATED, the children are checked first.
            if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
                validator.checkChildrenServiceTerminated(serviceInfo);
            }

            CatalogServiceAdapter.checkAndUpdateZVersion(serviceInfo);
            LOGGER.warn("Retry service {}.", LogHelper.log(serviceInfo));
            // The retry uses the customized parameters stored on the service's own request info,
            // not anything from the HTTP call.
            requestRetryHandler.retryRequest(httpContext, serviceInfo, serviceInfo.getRequestInfo().getCustomizedParam());
            // The status reset happens only after the handler returns; if the handler throws a
            // ServiceException, doRequest records the failure instead.
            resetContext.resetContextStatus(httpContext, requestInfo.getId());
        });
    }

    /**
     * Check request if no need to retry.
     *
     * @param httpContext HttpContext
     * @param requestID request id
     * @param requestInfo request
     * @return return true if no need to retry
     * @throws ServiceException service exception
     */
    private boolean checkRequestNoNeedRetry(HttpContext httpContext, String requestID, RequestInfo requestInfo)
        throws ServiceException {
        // Needs both the finished flag equal to IsFinish.TRUE's name and a 2xx result code; for
        // example, a finished request with code 500 is still retried.
        if (IsFinish.TRUE.getName().equals(requestInfo.getIsFinished()) && HttpStatus.isSuccess(requestInfo.getResultHTTPCode())) {
            LOGGER.warn("Request {} is finish successful, no need to retry.", requestID);
            // clear service lock if retry action is not perform
            lockOperator.unLock(requestInfo.getServiceID());
            // The skipped retry is recorded as a successful RETRY_SERVICE operation on the
            // service.
            operationLog.recordOperationOKLog(httpContext, requestInfo.getServiceID(), OperationLogPolicy.RETRY_SERVICE);
            return true;
        }
        return false;
    }

    @Override
    @RequestLock
    public void rollbackFailedRequest(HttpContext httpContext, String requestID, String force) throws ServiceException {
        doRollbackAction(httpContext, requestID, force);
    }

    /**
     * Do rollback action
     *
     * @param httpContext HttpContext
     * @param requestID request id
     * @param force force param
     * @throws ServiceException service exception
     */
    public void doRollbackAction(HttpContext httpContext, String requestID, String force) throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        // Existence is checked before doRequest, so an unknown request returns quietly with an OK
        // log instead of the REQUEST_NOT_EXIST error doRequest would raise.
        if (checkRequestNoNeedRollback(httpContext, requestID)) {
            return;
        }

        doRequest(httpContext, requestID, OperationLogPolicy.ROLLBACK_SERVICE, requestInfo -> {
            String serviceID = requestInfo.getServiceID();
            ServiceInfo serviceInfo = serviceDao.getMoById(serviceID);
            // The committed path is taken only when the committed service exists, is not
            // TERMINATED and still points at this request.
            if (isUnterminatedService(requestInfo.getId(), serviceInfo)) {
                ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
                LOGGER.warn("Roll back requestID:{} on committed service:{}, force:{}.", requestID, serviceID, force);
                validator.validateRollbackFailedRequest(requestInfo, serviceInfo);
                // force reaches only the committed rollback; the uncommitted path uses it just in
                // the log line.
                rollbackHandler.rollbackCommit(httpContext, serviceInfo, force);
                resetContext.resetContextStatus(httpContext, requestInfo.getId());
                return;
            }

            // Every other case, such as a committed service now owned by a newer request or
            // already TERMINATED, looks up the uncommitted copy.
            ServiceInfo unCommittedServiceInfo = unCommitServiceDao.getMoById(serviceID);
            if (null != unCommittedServiceInfo) {
                ThreadContext.put(ROUTINGKEY, unCommittedServiceInfo.getServiceType());
                LOGGER.warn("Roll back requestID:{} on uncommitted service:{}, force:{}.", requestID, serviceID, force);
                validator.validateRollbackUnCommittedRequest(requestInfo, unCommittedServiceInfo);
                rollbackHandler.rollbackUnCommit(httpContext, unCommittedServiceInfo);
                resetContext.resetContextStatus(httpContext, requestInfo.getId());
                return;
            }
            LOGGER.error("Service {} does not exist.", serviceID);
            // Neither copy exists, so the rollback fails with a 404 service-not-exist error.
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        });
    }

    /**
     * check request if not need to rollback
     *
     * @param httpContext HttpContext
     * @param requestID request id
     * @return return true if no need rollback
     * @throws ServiceException service exception
     */
    private boolean checkRequestNoNeedRollback(HttpContext httpContext, String requestID) throws ServiceException {
        if (requestDao.isExisted(requestID)) {
            return false;
        }

        LOGGER.warn("Request {} dose not exist, no need roll back.", requestID);
        // No service id is known here, so the OK log is written with an empty one.
        operationLog.recordOperationOKLog(httpContext, "", OperationLogPolicy.ROLLBACK_SERVICE);
        return true;
    }

    /**
     * Judge whether the service is not terminated and belongs to the request
     *
     * @param requestID request id
     * @param serviceInfo service to check
     * @return return true if the service exists, is not terminated and its request id matches
     */
    private boolean isUnterminatedService(String requestID, ServiceInfo serviceInfo) {
        // For example, a service whose provision state is TERMINATED gives false even when the
        // request ids match.
        return null != serviceInfo && !StringUtils.equals(serviceInfo.getProvisonState(), ProvisionStateEnum.TERMINATED.getName())
            && StringUtils.equals(serviceInfo.getRequestInfo().getId(), requestID);
    }

    @RequestLock
    public void stepForwardRequest(HttpContext httpContext, String requestID, String intentProvisionState, String needRollbackOnFault)
        throws ServiceException {
        doRequest(httpContext, requestID, OperationLogPolicy.STEP_FORWARD, requestInfo -> {
            // Validation returns the uncommitted service to advance toward intentProvisionState.
            ServiceInfo unCommitService = validator.validateStepForwardRequest(requestInfo, intentProvisionState);
            ThreadContext.put(ROUTINGKEY, unCommitService.getServiceType());
            LOGGER.warn("Step forward service {}.", LogHelper.log(unCommitService));
            // An empty or null needRollbackOnFault is sent as the string "false"; any other value
            // is passed through unchanged.
            if (StringUtils.isEmpty(needRollbackOnFault)) {
                stepForwardHandler.stepForwardRequest(httpContext, unCommitService, intentProvisionState, "false");
            } else {
                stepForwardHandler.stepForwardRequest(httpContext, unCommitService, intentProvisionState, needRollbackOnFault);
            }
            resetContext.resetContextStatus(httpContext, requestInfo.getId());
        });
    }

    @RequestLock
    public void stepBackwardRequest(HttpContext httpContext, String requestID, String intentProvisionState, String force) throws ServiceException {
        doRequest(httpContext, requestID, OperationLogPolicy.STEP_BACKWARD, requestInfo -> {
            // force is handed to the handler as given, with no default applied.
            ServiceInfo unCommitService = validator.validateStepBackwardRequest(requestInfo, intentProvisionState);
            ThreadContext.put(ROUTINGKEY, unCommitService.getServiceType());
            LOGGER.warn("Step backward service {}.", LogHelper.log(unCommitService));
            stepBackwardHandler.stepBackwardRequest(httpContext, unCommitService, intentProvisionState, force);
            resetContext.resetContextStatus(httpContext, requestInfo.getId());
        });
    }

    /**
     * check request existed
     *
     * @param requestID request id
     * @return return requestInfo if {requestID} is existed
     * @throws ServiceException service exception
     */
    private RequestInfo checkRequestExisted(String requestID) throws ServiceException {
        // Throws a 404 request-not-exist error rather than returning null, so callers can use the
        // result directly.
        RequestInfo requestInfo = requestDao.getMoById(requestID);
        if (null == requestInfo) {
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
        return requestInfo;
    }

    /**
     * Perform a request
     *
     * @param httpContext HttpContext
     * @param requestID request id
     * @param policy policy
     * @param requestFunction request function
     * @throws ServiceException service exception
     */
    private void doRequest(HttpContext httpContext, String requestID, OperationLogPolicy policy, FunctionConsumer<RequestInfo> requestFunction) throws ServiceException {
        // An empty id or a missing function returns silently: no lookup, no operation log and no
        // ThreadContext clearing.
        if (StringUtils.isEmpty(requestID) || requestFunction == null) {
            LOGGER.warn("requestID:{} is null!", requestID);
            return;
        }

        // The flag only appears in the start log; no branch in this method depends on it.
        boolean needOperationLog = operationLog.needOperationLog(httpContext);
        LOGGER.warn("{} start, requestID:{}, needOperationLog:{}.", policy.getPolicy(), requestID, needOperationLog);
        // Stays null until the request is loaded, so a ServiceException from the lookup is logged
        // without a service id.
        String serviceID = null;
        try {
            RequestInfo requestInfo = checkRequestExisted(requestID);
            serviceID = requestInfo.getServiceID();
            requestFunction.accept(requestInfo);

        } catch (ServiceException exception) {
            // Only a ServiceException is logged as a NOK operation and rethrown; other exceptions
            // propagate without that log but still reach the finally.
            operationLog.recordOperationNOKLog(httpContext, serviceID, policy, exception);
            throw exception;
        } finally {
            // Clears every ThreadContext entry, including the ROUTINGKEY set by the lambdas, so
            // none of it stays on the thread after the call.
            ThreadContext.clearAll();
        }
    }

}
