/*
 * Compares a service with what fulfillment reports and records the outcome without rebuilding its
 * drafting impl. execute follows the same request setup as the other handler and also publishes
 * includeAllMembers as a thread parameter. doWork sends a task built from the current impl and
 * applies the report. A failed report is returned as error text. A successful one reloads the
 * stored impl, recomputes the consistent state when the sync type is SYNC_ALL, refreshes
 * attributes, caches any refreshed impl and commits the status.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.constant.SyncType;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class SyncConsistStateHandler extends SyncBaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncConsistStateHandler.class);

    public RequestInfo execute(ServiceInfo targetService, OperationReqPara reqPara)
        throws ServiceException {
        RequestInfo rootRequest = buildRequest(targetService, reqPara, ActionType.SYNC);
        boolean includeAllMembers = Boolean.parseBoolean(reqPara.getIncludeAllMembers());
        // Makes the flag readable through ThreadContextTransfer by later code on this thread.
        ThreadContextTransfer.appendThreadExtParam("includeAllMembers", includeAllMembers);
        dbCommitter.buildMemberService(targetService, includeAllMembers,
            reqPara.getIncludeMemberList());

        buildRequest(targetService, reqPara, ActionType.SYNC, rootRequest.getId());

        LOGGER.warn("syncState start, serviceID:{}, syncRequestID:{}.", targetService.getId(),
            rootRequest.getId());

        doPreHook(targetService, ActionType.SYNC);
        ThreadContextTransfer threadContext = buildThreadContext();
        doAsyncTask(targetService, rootRequest, threadContext);
        return rootRequest;
    }

    @Override
    public String doWork(ServiceInfo targetService) throws ServiceException {
        ImplInfo currentImpl = implBaseHelper.getCurrentImpl(targetService);
        // No action is set here, unlike ImplBaseHelper.getActualImpl, which sets RETRIEVE.
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(targetService, currentImpl,
            null);
        ImplResult syncReport = doFulfillmentTask(taskInfo);
        return applySyncReport(targetService, syncReport);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    private String applySyncReport(ServiceInfo targetService, ImplResult syncReport)
        throws ServiceException {
        // On failure the error text is returned, not thrown, so the worker reports it as its
        // result.
        if (!HttpCode.isSucess(syncReport.getResultHTTPCode())) {
            String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(syncReport,
                targetService.getName());
            LOGGER.warn("service {} sync failed {}", targetService.getId(), errorInfo);
            return errorInfo;
        }
        // The impl is read from the database again rather than reused from doWork.
        ImplInfo currImpl = dbCommitter.queryImpl(targetService.getImplID());
        ServiceTypeVersionUtil.updateServiceTypeVersion(currImpl, targetService);
        ImplInfo actualImpl = syncReport.getImplInfo();
        // A null or any other syncType leaves the consistent state unchanged.
        SyncType syncType = ThreadContextTransfer.getLocalParam("syncType", SyncType.class);
        if (SyncType.SYNC_ALL.equals(syncType)) {
            updateConsistentState(targetService, currImpl, actualImpl);
        }

        // refreshImpl is null when nothing was refreshed; commitStatus then gets null and nothing
        // is cached.
        ImplInfo refreshImpl = refreshAndUpdateAttributes(targetService, currImpl, actualImpl);
        if (refreshImpl != null) {
            SyncExecutor.IMPL_CACHE.get().put(refreshImpl.getId(), refreshImpl);
        }
        dbCommitter.commitStatus(targetService, refreshImpl);
        LOGGER.warn("syncState {} finished", targetService.getId());
        return null;
    }

    /**
     * Consistent exactly when the checker reports no changed nodes, null or empty. Example: {"n1"}
     * gives "false", and an empty set gives "true".
     */
    private boolean updateConsistentState(ServiceInfo targetService, ImplInfo currentImpl,
        ImplInfo actualImpl) throws ServiceException {
        ServiceImplementation currFulImpl = currentImpl.getFulfillmentImpl();
        ServiceImplementation actualFulImpl = actualImpl.getFulfillmentImpl();
        Set<String> changedNodes = serviceImplChecker.checkConsistState(currFulImpl, actualFulImpl,
            false);
        boolean consist = CollectionUtils.isEmpty(changedNodes);
        targetService.setConsistentState(Boolean.toString(consist));
        return consist;
    }
}
