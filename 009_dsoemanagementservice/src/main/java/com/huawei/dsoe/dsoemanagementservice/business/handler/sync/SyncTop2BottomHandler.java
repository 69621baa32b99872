/*
 * Drives a top-to-bottom consistency repair. execute flags customizedParam with top2Bottom,
 * creates a root request, loads the affected member services into the tree, creates sub-requests
 * linked by the root request id, runs the pre-hook and calls doAsyncTask with a built thread
 * context. doWork is the per-service step, returning null on success or an error string, the
 * convention SyncExecutor.executeService relies on. It skips consistent services, builds a bottom
 * impl, runs a fulfillment task and, on success, commits the refreshed impl and consistent state.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.DraftingImplRecover;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class SyncTop2BottomHandler extends SyncBaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncTop2BottomHandler.class);
    @Lazy
    @Autowired
    private DraftingImplRecover draftImplRecover;

    /**
     * The root request is built first because its id is passed when the sub-requests are created;
     * the member tree must be loaded before the async task walks it.
     */
    public RequestInfo execute(ServiceInfo targetService, OperationReqPara reqPara) throws ServiceException {
        LOGGER.warn("syncServiceTop2Bottom start, serviceID:{}, requestID:{}.", targetService.getId(),
            targetService.getRequestInfo().getId());

        // 1.追加自定义参数
        preProcess(reqPara);

        // 2.建立父请求
        RequestInfo rootRequest = buildRequest(targetService, reqPara, ActionType.MODIFY);

        // 3.建立被影响的服务节点(同步场景是子服务)
        dbCommitter.buildMemberService(targetService, Boolean.parseBoolean(reqPara.getIncludeAllMembers()),
            reqPara.getIncludeMemberList());

        // 4.建立子任务
        buildRequest(targetService, reqPara, ActionType.MODIFY, rootRequest.getId());

        // 执行前置钩子
        doPreHook(targetService, ActionType.SYNC);

        // 线程上下文内容
        ThreadContextTransfer threadContext = buildThreadContext();

        // 5.执行异步请求
        doAsyncTask(targetService, rootRequest, threadContext);
        LOGGER.warn("syncServiceTop2Bottom begin to doAsyncTask, serviceID:{}, requestID:{}.", targetService.getId(),
            rootRequest.getId());
        return rootRequest;
    }

    /**
     * 对目标服务进行一致性修复
     *
     * @param targetService 目标服务
     * @return 目标服务同步结果描述
     * @throws ServiceException
     */
    @Override
    public String doWork(ServiceInfo targetService) throws ServiceException {
        // A consistent service is left untouched and reported as success.
        if (isConsist(targetService)) {
            LOGGER.warn("syncTop2Bottom {} is Consistent", targetService.getId());
            return null;
        }

        ImplInfo currentImpl = implBaseHelper.getCurrentImpl(targetService);
        ImplInfo bottomImpl = buildBottomImpl(targetService, currentImpl);
        // With no recoverable bottom impl, the request's action becomes CREATE, so the fulfillment
        // task builds the service instead of modifying it.
        if (bottomImpl == null) {
            LOGGER.warn("bottomImpl is null, service {} will be created", targetService.getId());
            targetService.getRequestInfo().setActionType(ActionType.CREATE.getName());
        }
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(targetService, currentImpl, bottomImpl);
        ImplResult syncReport = doFulfillmentTask(taskInfo);

        return applySyncReport(targetService, syncReport);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    private String applySyncReport(ServiceInfo targetService, ImplResult syncReport) throws ServiceException {
        // On a non-success code, nothing is committed and the error string built from the result
        // and service name is returned, which stops SyncExecutor's remaining layers.
        if (!HttpCode.isSucess(syncReport.getResultHTTPCode())) {
            String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(syncReport, targetService.getName());
            LOGGER.warn("service {} top2bottom failed {}", targetService.getId(), errorInfo);
            return errorInfo;
        }
        // The impl is re-read from the database rather than reusing currentImpl, and the service
        // type version is updated from it.
        ImplInfo currImpl = dbCommitter.queryImpl(targetService.getImplID());
        ServiceTypeVersionUtil.updateServiceTypeVersion(currImpl, targetService);

        ImplInfo actualImpl = syncReport.getImplInfo();
        // Set before the refresh and commit so commitStatus persists the consistent state.
        targetService.setConsistentState(ConsistentStateEnum.TRUE.getName());
        ImplInfo refreshImpl = refreshAndUpdateAttributes(targetService, currImpl, actualImpl);
        if (refreshImpl != null) {
            // Relies on IMPL_CACHE having been set by SyncExecutor.executeAllService on this
            // thread, so doWork must run inside that flow for this put to work.
            SyncExecutor.IMPL_CACHE.get().put(refreshImpl.getId(), refreshImpl);
        }
        dbCommitter.commitStatus(targetService, refreshImpl);

        LOGGER.warn("syncTop2Bottom {} finished", targetService.getId());
        return null;
    }

    private ImplInfo buildBottomImpl(ServiceInfo targetService, ImplInfo currentImpl) throws ServiceException {
        // The actual impl is fetched in the REPAIR scenario and merged with the current impl's
        // drafting impl by draftImplRecover.
        ServiceImplExt actualImpl = implBaseHelper.getActualImpl(targetService, currentImpl, Scenario.REPAIR);
        return draftImplRecover.recover(targetService, actualImpl, currentImpl.getDraftingImpl());
    }

    private void preProcess(OperationReqPara reqPara) {
        appendCustomizedPara(reqPara);
    }

    private void appendCustomizedPara(OperationReqPara operationReqPara) {
        // An empty ObjectNode is created when the param is missing; an existing non-object param
        // would make the cast below throw ClassCastException.
        if (JsonUtil.isNull(operationReqPara.getCustomizedParam())) {
            operationReqPara.setCustomizedParam(JsonUtil.getMapperWithNull().createObjectNode());
        }
        JsonNode customizedPara = operationReqPara.getCustomizedParam();
        ((ObjectNode) customizedPara).put("top2Bottom", true);
    }
}
