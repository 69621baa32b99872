/*
 * Prepares a service and its request for retrying a cascading action.
 * checkRollbackAndFinishedService rejects services that may not be retried, and
 * buildNewServiceInfo deep-copies a service and rebuilds its request through makeNewRequestInfo.
 * resetActionParameter marks the action as a manual-rollback retry and moves the service's
 * provisioning state back one stage, while updateReqFinished closes a request as succeeded or
 * failed. All methods are static and share no state except the logger.
 */
package com.huawei.dsoe.dsoemanagementservice.util.retry;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RetryAcCascadeCommonUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryAcCascadeCommonUtil.class);

    private RetryAcCascadeCommonUtil() {
    }

    /**
     * A null request is ignored; otherwise the request is stamped finished with end progress, the
     * current time and FINISHED progress info, so callers need only pass the outcome.
     */
    public static void updateReqFinished(final RequestInfo tempRequest, final boolean isSucceed) {
        if (null == tempRequest) {
            return;
        }
        tempRequest.setIsFinished(IsFinish.TRUE.getName());
        tempRequest.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        tempRequest.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        tempRequest.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
        // The outcome maps to an HTTP-style result code: true gives 200, false gives 500.
        tempRequest.setResultHTTPCode(isSucceed ? 200 : 500);
    }

    /**
     * Sets the action flags first, then validates and rewinds the state, so a rejected state still
     * leaves manualRollback and the RETRY job type set on the parameter; a null parameter does
     * nothing.
     */
    public static void resetActionParameter(final CascadingActionParameter tempActionParameter)
            throws ServiceException {

        if (null == tempActionParameter) {
            return;
        }

        // ----修改actionParameter:manualRollback和jobType----
        setAcParameterAction(tempActionParameter);

        // ----修改state----
        ServiceInfo currService = tempActionParameter.getDataParameter().getCurrService();
        // Assumes the data parameter and its current service are present, since both are
        // dereferenced without checks.
        ProvisionStateEnum currentState = ProvisionStateEnum.fromName(currService.getProvisonState());
        StateMgr stateMgr = StateMgr.getInstance();
        // Only INIT or a state the StateMgr counts as failed can be retried; any other state is
        // logged and raised as an InnerServiceException.
        if (!currentState.equals(ProvisionStateEnum.INIT) && !stateMgr.isFailedState(currentState)) {
            LOGGER.error("{} TaskMgr:preRetry failed currentState is invalid.currentState:{}",
                    LogHelper.log(currService), currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS, new String[0]);
        }
        // The StateMgr picks the stage the retry restarts from, and the request is then flagged
        // unfinished so the service counts as in progress again.
        ProvisionStateEnum prevStage = stateMgr.getPrevStageState(currentState);
        currService.setProvisonState(prevStage.getName());
        currService.getRequestInfo().setIsFinished(IsFinish.FALSE.toString());
    }

    /**
     * Requires getActionParameter() to be non-null; both flags are written on the same object.
     */
    private static void setAcParameterAction(CascadingActionParameter parameter) {
        parameter.getActionParameter().setManualRollback(true);
        parameter.getActionParameter().setJobType(JobType.RETRY);
    }

    /**
     * The basic request comes from the CommonHandler bean looked up in the Spring context. For
     * example, with an HTTP context for method "PUT" and URI "/x", reqUri becomes "PUT /x" and the
     * request headers are stored as JSON. With a null context, URI and headers are left as
     * makeBasicRequestInfo set them. The body is always the service's properties.
     */
    public static RequestInfo makeNewRequestInfo(final HttpContext context, final ServiceInfo serviceInfo,
            final ReqBasicInfo reqBasicInfo, JsonNode customizedParam) throws ServiceException {
        CommonHandler commonHandler = SpringContextUtil.getBean(CommonHandler.class);
        RequestInfo requestInfo = commonHandler.makeBasicRequestInfo(serviceInfo, reqBasicInfo, customizedParam);

        if (null != context) {
            String requestUri = context.getHttpServletRequest().getRequestURI();
            String method = context.getHttpServletRequest().getMethod();
            requestInfo.setReqUri(method + " " + requestUri);
            requestInfo.setReqHeader(JsonObjectConverter.objToJsonNode(HttpContextUtil.getReqHeader(context)));
        }
        requestInfo.setReqBody(serviceInfo.getProperties());
        return requestInfo;
    }

    /**
     * Returns empty for a null service. A service without a request is returned as a deep copy
     * with nothing else changed.
     */
    public static Optional<ServiceInfo> buildNewServiceInfo(ServiceInfo oldServiceInfo, RequestInfo batchRequestInfo)
            throws ServiceException {
        if (null == oldServiceInfo) {
            return Optional.empty();
        }
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(oldServiceInfo);
        RequestInfo oldRequestInfo = oldServiceInfo.getRequestInfo();
        if (null == oldRequestInfo) {
            return Optional.of(newServiceInfo);
        }
        // The new basic info reuses the old request's action type, id, comment, auto-rollback flag
        // and timeout.
        ReqBasicInfo newReqBasicInfo = new ReqBasicInfo(ActionType.fromName(oldRequestInfo.getActionType()),
                oldRequestInfo.getId(), oldRequestInfo.getReqComment(), oldRequestInfo.getIsAutoRollback(),
                oldRequestInfo.getReqTimeout());

        // Without a batch request, no new request is built and the old request object is set back
        // on the copy.
        if (null != batchRequestInfo) {
            // A batch whose intended state is TERMINATED is a delete, so its customized parameters
            // and recycle-bin value override the old request's values; for any other batch the old
            // request's values are kept.
            boolean isBatchReqDelete = ProvisionStateEnum.TERMINATED.getName()
                .equals(batchRequestInfo.getIntentProvisonState());
            JsonNode custom = isBatchReqDelete ? batchRequestInfo.getCustomizedParam()
                    : oldRequestInfo.getCustomizedParam();
            String toRecycleBin = isBatchReqDelete ? batchRequestInfo.getToRecycleBin()
                    : oldRequestInfo.getToRecycleBin();

            // The HTTP context is read from a thread-local, so the recorded URI and headers belong
            // to whatever request the current thread is serving.
            oldRequestInfo = makeNewRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(), newServiceInfo,
                    newReqBasicInfo, custom);
            // A null or empty recycle-bin value leaves the field as makeNewRequestInfo produced
            // it.
            if (StringUtils.isNotEmpty(toRecycleBin)) {
                oldRequestInfo.setToRecycleBin(toRecycleBin);
            }
        }

        newServiceInfo.setRequestInfo(oldRequestInfo);

        return Optional.of(newServiceInfo);
    }

    /**
     * A null service or a missing request passes without checks. Otherwise the checks run in order
     * and the first match throws: an auto-rollback request, then an intended ROLLBACKED state,
     * then an unfinished request.
     */
    public static void checkRollbackAndFinishedService(ServiceInfo serviceInfo) throws ServiceException {
        if (null == serviceInfo) {
            return;
        }
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        if (null == requestInfo) {
            return;
        }
        // The comparison is exact and case-sensitive, so only the string "true" blocks the retry.
        if (StringUtils.equals(requestInfo.getIsAutoRollback(), "true")) {
            LOGGER.error("Auto Rollback Request {} can not Retry.", requestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK, new String[0]);
        }
        else if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.ROLLBACKED.getName())) {
            LOGGER.error("Rollback failed Request {} can not Retry.", requestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK, new String[0]);
        }
        else if (IsFinish.FALSE.equals(IsFinish.fromName(requestInfo.getIsFinished()))) {
            LOGGER.error("Request {} does not finish.", requestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, 409,
                    new String[] { serviceInfo.getName() });
        }
    }
}
