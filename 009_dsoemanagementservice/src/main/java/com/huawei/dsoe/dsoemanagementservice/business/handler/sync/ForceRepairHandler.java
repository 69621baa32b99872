/*
 * Runs a forced repair of one service. The request is recorded and returned at once, while the
 * work runs asynchronously through a proxied self-call. The async task asks fulfillment to
 * synchronise the service's current implementation to learn the actual one. It then compares the
 * fulfillment implementations node by node to pick create, update or delete actions, and asks
 * fulfillment to repair with those changes. Each outcome is written into the RequestInfo attached
 * to the service. finishRequest changes it only the first time, so the earliest failure wins. The
 * task releases the service lock when it ends; the lock is not taken in this class.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.committer.SyncServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplChecker;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

@EnableAsync
@Service
public class ForceRepairHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForceRepairHandler.class);

    @Autowired
    private SyncServiceDBCommitter dbCommitter;

    @Resource
    private CommonHandler commonHandler;

    @Autowired
    private ServiceImplChecker checker;

    @Autowired
    private LockOperator lockOperator;

    @Autowired
    private ImplBaseHelper implBaseHelper;

    @Autowired
    private DSOEFulfillmentServiceDelegateV2 fulfillmentDelegate;

    @Lazy
    @Autowired
    private ForceRepairHandler self;

    public RequestInfo execute(ServiceInfo targetService, OperationReqPara reqPara) throws ServiceException {
        RequestInfo requestInfo = buildRequest(targetService, reqPara);
        LOGGER.warn("forceRepair start : {}", LogHelper.log(targetService));
        // The request is stored before the async task starts, so it exists in the database while
        // the repair is still running.
        dbCommitter.saveRequest(requestInfo);

        // Created on the caller's thread and recovered inside the async task, so that the task
        // sees the caller's thread context.
        ThreadContextTransfer threadContext = new ThreadContextTransfer();
        self.doAsyncTask(targetService, threadContext);

        return requestInfo;
    }

    private RequestInfo buildRequest(ServiceInfo serviceInfo, OperationReqPara reqPara) throws ServiceException {
        // The repair is recorded as a MODIFY request using the caller's request ID, comment and
        // timeout.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY, reqPara.getRequestID(),
            reqPara.getReqComment(), Boolean.FALSE.toString(), reqPara.getReqTimeout());
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        RequestInfo requestInfo =
            commonHandler.makeRequestInfo(context, serviceInfo, reqBasicInfo, reqPara.getCustomizedParam());
        requestInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());

        // Attaching the request to the service is what lets finishRequest and the final save in
        // doAsyncTask reach it.
        serviceInfo.setRequestInfo(requestInfo);

        return requestInfo;
    }

    @Async("asyncExecutor")
    public void doAsyncTask(ServiceInfo targetService, ThreadContextTransfer threadContext) throws ServiceException {
        // Stays false unless the sync succeeded and the repair step ran without throwing; the
        // finally block passes it to finishRequest.
        boolean finished = false;
        try {
            // Paired with endTask in the finally block, so the long-running task count is restored
            // on every exit.
            LongRunningTaskCounter.getInstance().addTask();
            threadContext.recoverContext();

            ImplInfo currImpl = implBaseHelper.getCurrentImpl(targetService);
            // The current, fulfillment and drafting implementations must all be present. Otherwise
            // an exception is thrown before any fulfillment call, and the request ends as failed.
            if (currImpl == null || currImpl.getFulfillmentImpl() == null || currImpl.getDraftingImpl() == null) {
                LOGGER.warn("forceRepair failed, impl is null");
                throw new InnerServiceException("management.inner_process.failed",
                    new String[] {"impl is null"});
            }

            // A deep copy goes to the sync call, so currImpl stays the unchanged baseline for the
            // later diff against the actual implementation.
            ImplInfo actualImpl = doSyncState(targetService, DeepCopyOperator.copy(currImpl));
            // A null result means the sync failed, and doSyncState has already finished the
            // request with the fulfillment error.
            if (actualImpl != null) {
                doRepairAction(targetService, currImpl, actualImpl);
                // Set even if the repair call failed. In that case the request is already finished
                // as failed, and the later finishRequest call changes nothing.
                finished = true;
            }
        } catch (ServiceException exception) {
            // The formatted message is recorded before return. The finally block still runs, and
            // its own finishRequest is then a no-op.
            String errorMsg = ExceptionTranslateHelper.formatException(exception, targetService.getName());
            finishRequest(targetService, false, errorMsg);
            return;
        } finally {
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContextTransfer.clearLocalParam();
            unlockService(targetService);
            // This call sets the outcome only if nothing earlier finished the request. A
            // successful run with no changes reaches here with finished true and ends with code
            // 200.
            finishRequest(targetService, finished, StringUtils.EMPTY);
            // Saves the final request state after every path, including failures.
            dbCommitter.saveRequest(targetService.getRequestInfo());
        }
    }

    private ImplInfo doSyncState(ServiceInfo targetService, ImplInfo currentImpl) {
        LOGGER.warn("syncState start : {}", LogHelper.log(targetService));
        // The basic task is built from the current implementation alone; no second implementation
        // is supplied for a sync.
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(targetService, currentImpl, null);
        taskInfo.setAction(ActionEnum.SYNCHRONIZE);
        ImplResult syncReport = fulfillmentDelegate.createTask(taskInfo);
        // Any non-success HTTP code ends the request as failed with the fulfillment error text,
        // and null is returned to stop the repair.
        if (!HttpCode.isSucess(syncReport.getResultHTTPCode())) {
            String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(syncReport, targetService.getName());
            LOGGER.warn("service {} sync failed {}", targetService.getId(), errorInfo);
            finishRequest(targetService, false, errorInfo);
            return null;
        }
        return syncReport.getImplInfo();
    }

    private void doRepairAction(ServiceInfo targetService, ImplInfo currImpl, ImplInfo actualImpl)
        throws ServiceException {
        // A request that is already finished is not repaired again.
        if (isFinished(targetService.getRequestInfo())) {
            return;
        }

        LOGGER.warn("repair start : {}", LogHelper.log(targetService));
        Map<String, ToscaNodeAction> changes = buildChangedAction(currImpl.getFulfillmentImpl(),
            actualImpl.getFulfillmentImpl());
        LOGGER.warn("changed nodes : {}", changes);
        // No differing nodes means nothing to repair; the caller then marks the request as
        // succeeded.
        if (MapUtils.isEmpty(changes)) {
            return;
        }

        // The actual implementation takes the current drafting implementation, so only its
        // fulfillment part differs from currImpl in the repair task.
        actualImpl.setDraftingImpl(currImpl.getDraftingImpl());
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(targetService, currImpl, actualImpl);
        taskInfo.setAction(ActionEnum.MODIFY);
        ImplResult repairReport = fulfillmentDelegate.repair(taskInfo, changes);
        if (!HttpCode.isSucess(repairReport.getResultHTTPCode())) {
            String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(repairReport, targetService.getName());
            LOGGER.warn("service {} repair failed {}", targetService.getId(), errorInfo);
            finishRequest(targetService, false, errorInfo);
        }
    }

    /**
     * Maps each differing node to an action that brings the actual state back to the current one.
     * A node present in both gets UPDATE, one only in current gets CREATE, and one only in actual
     * gets DELETE. A node absent from both is skipped.
     */
    private Map<String, ToscaNodeAction> buildChangedAction(ServiceImplExt currImpl, ServiceImplExt actualImpl)
        throws ServiceException {
        Map<String, ToscaNodeAction> changes = new HashMap<>();
        Set<String> diffs = checker.checkConsistState(currImpl, actualImpl, true);
        for (String nodeId : diffs) {
            boolean currExist = hasNode(currImpl, nodeId);
            boolean actualExist = hasNode(actualImpl, nodeId);
            if (currExist && actualExist) {
                changes.put(nodeId, ToscaNodeAction.UPDATE);
            } else if (currExist) {
                changes.put(nodeId, ToscaNodeAction.CREATE);
            } else if (actualExist) {
                changes.put(nodeId, ToscaNodeAction.DELETE);
            }
        }
        return changes;
    }

    private boolean hasNode(ServiceImplExt impl, String nodeId) {
        NodeInstance nodeInstance = impl.getNodeInstance(nodeId);
        if (nodeInstance == null) {
            return false;
        }

        Map<String, Object> props = CastUtil.castMap(nodeInstance.getProperties());
        // A node counts as present unless its properties mark patchOperation as "op-delete"; a
        // node with null properties is treated as present.
        return props == null || !"op-delete".equals(props.get("patchOperation"));
    }

    private void unlockService(ServiceInfo serviceInfo) {
        try {
            // An unlock failure is only logged, so the remaining finally steps still run.
            lockOperator.unLock(serviceInfo);
        } catch (ServiceException e) {
            LOGGER.warn("unLock service {} failed ", LogHelper.log(serviceInfo));
        }
    }

    /**
     * Only the first call changes the request: it sets finished, code 200 or 500, finish time and
     * end progress. A failure with an empty message gets a generic unknown-error text instead.
     */
    private void finishRequest(ServiceInfo targetService, boolean succeed, String errMsg) {
        RequestInfo requestInfo = targetService.getRequestInfo();
        if (!isFinished(requestInfo)) {
            requestInfo.setIsFinished(Boolean.TRUE.toString());
            requestInfo.setResultHTTPCode(succeed ? 200 : 500);
            requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
            requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());

            if (!succeed && StringUtils.isEmpty(errMsg)) {
                InnerServiceException ex =
                    new InnerServiceException("management.inner_unknown.error", new String[] {});
                String unknownErr = ExceptionTranslateHelper.formatException(ex, targetService.getName());
                requestInfo.setErrorInfo(unknownErr);
            } else if (!succeed) {
                requestInfo.setErrorInfo(errMsg);
            }
        }
    }

    private boolean isFinished(RequestInfo requestInfo) {
        // Compares ignoring case, so both "true" and "TRUE" count as finished.
        return Boolean.TRUE.toString().equalsIgnoreCase(requestInfo.getIsFinished());
    }
}
