/*
 * Shared base for the per-action recovery components, which implement process and reuse the
 * helpers here. sendAndWaitAndFulfillmentTask resolves the parent implementation, runs the
 * fulfillment call, and either reports the result or records a timeout error. Parent
 * implementations are cached in the task manager: putParentImplInfo stores a service's
 * implementation when it has members, and getParentImplInfo reads it back for those members. Other
 * helpers build drafting requests, run pre-request hooks, pick catalog versions and reorder member
 * operations so that deletes run last.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.RecoverFulfillmentReport;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.AbstractBaseExceptionMO;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.serviceresult.ServiceResultUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class BaseRecoverProcComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseRecoverProcComponent.class);

    /**
     * The collaborators are resolved lazily on first use.
     */
    @Autowired
    @Lazy
    private RecoverFulfillmentReport fulfillmentReport;

    @Resource
    @Lazy
    private FulfillmentAPIService fulfillmentAPIService;

    @Resource
    @Lazy
    private ServiceHookInvoker serviceHookInvoker;

    /**
     * The processor calls this with a context map; components should put "id" and "name" in it
     * early, because any exception thrown here is reported from those entries.
     */
    public abstract void process(HttpContext httpContext, RecoverReqPara serviceReq, RecoverTaskManager taskManager,
                                 Map<String, String> contextParamMap) throws ServiceException;

    /**
     * 发送履职消息，同步等待履职完成后放入异常集合并处理结果
     *
     * @param completeModel 信息实体
     * @param taskManager   任务管理实体
     * @throws ServiceException ServiceException
     */
    void sendAndWaitAndFulfillmentTask(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
                                       ImplInfo oldImplInfo) throws ServiceException {
        boolean provisionLowerService = taskManager.getTaskInfo().isProvisionLowerService();
        // The parent implementation is resolved before the call, from the task manager cache or
        // the fulfillment service.
        ImplInfo parentImpl = getParentImplInfo(completeModel, taskManager);
        ImplResult implResult = fulfillmentAPIService.execBatchOperationFulfillmentTask(
            completeModel.getCurServiceInfo(), completeModel.getCurImplInfo(), oldImplInfo, parentImpl,
            provisionLowerService);

        String serviceId = completeModel.getCurServiceInfo().getId();
        String serviceName = completeModel.getCurServiceInfo().getName();
        // A null result is treated as a timeout: error info is attached to the model, the service
        // info is marked, no report is sent and no exception is thrown.
        if (null == implResult) {
            LOGGER.error("Service {} fulfillment process timeout, just ignore fulfillment step.", serviceId);
            String errorInfo = constructTimeOutException(serviceName);
            ErrorInfoModel errInfoModel = new ErrorInfoModel(serviceId, serviceName, errorInfo);
            completeModel.setErrorInfoModel(errInfoModel);
            ServiceResultUtil.dealFulfillmentTimeoutServiceInfo(completeModel.getCurServiceInfo(),
                completeModel.getActionType(), errorInfo);
            return;
        }
        // On the normal path the full result is passed to the report step together with the model.
        fulfillmentReport.fulfillmentReport(completeModel, implResult);
    }

    /**
     * 获取父Impl
     *
     * @param completeModel 信息实体
     * @return parentImplInfo
     */
    private ImplInfo getParentImplInfo(ServiceCompleteModel completeModel, RecoverTaskManager taskManager) {
        // Lookup has two steps: first the task manager cache, then the fulfillment service. The
        // result is stored even when it is null. With no parent id, null is returned without any
        // lookup.
        String parentServiceId = completeModel.getCurServiceInfo().getParentServiceId();
        if (StringUtils.isNotEmpty(parentServiceId)) {
            ImplInfo parentImpl = taskManager.getParentImplInfo(parentServiceId);
            if (parentImpl == null) {
                ImplResult parentImplResult = FulfillmentAPIService.getParentImplResult(parentServiceId);
                parentImpl = parentImplResult != null ? parentImplResult.getImplInfo() : null;
                taskManager.putParentImplInfo(parentServiceId, parentImpl);
            }
            return parentImpl;
        }
        return null;
    }

    /**
     * 放入成员服务的父impl，对于修改删除成员，底层能够找到成员订购
     *
     * @param completeModel 信息实体
     */
    void putParentImplInfo(ServiceCompleteModel completeModel, RecoverTaskManager taskManager) {
        // Nothing is stored without a service id.
        String serviceId = completeModel.getCurServiceInfo().getId();
        if (StringUtils.isEmpty(serviceId)) {
            return;
        }
        List<ServiceCompleteModel> memberServiceCompletes = completeModel.getMemberServiceCompletes();

        // Only a service that has members and a current implementation is registered, keyed by its
        // own id, so its members can find it as their parent.
        if (CollectionUtils.isNotEmpty(memberServiceCompletes)) {
            ImplInfo curImplInfo = completeModel.getCurImplInfo();
            if (curImplInfo != null) {
                taskManager.putParentImplInfo(serviceId, curImplInfo);
            }
        }
    }

    /**
     * 生成超时错误信息
     *
     * @param name 操作的服务名称
     * @return 国际化错误信息
     */
    private String constructTimeOutException(String name) {
        // The timeout error uses the request-timeout code with HTTP status 504.
        AbstractBaseExceptionMO baseExceptionMO = new AbstractBaseExceptionMO();
        baseExceptionMO.setId(ExceptionErrorCode.REQUEST_TIMEOUT);
        baseExceptionMO.setHttpCode(504);
        return ExceptionTranslateHelper.formatException(baseExceptionMO, name);
    }

    /**
     * 根据底层返回的数据构建drafting接口的请求参数体（修改、删除）
     *
     * @param serviceInfo             底层返回的基础的实例信息(此时尚无draftingImpl数据，需从oldImplInfo中获取）
     * @param oldImplInfo             现网流水下的Impl信息
     * @param customizedParam customizedParam
     * @return DraftingRequest 草稿接口请求体
     * @throws ServiceException ServiceException
     */
    DraftingRequest buildDraftingRequest(ServiceInfo serviceInfo, ImplInfo oldImplInfo, JsonNode customizedParam)
        throws ServiceException {
        // Builds a drafting request from the returned instance. The package name combines the
        // service type and its version. Implementation and implementation id are set only when
        // oldImplInfo is non-null; otherwise they stay unset.
        DraftingRequest draftingRequest = new DraftingRequest();
        draftingRequest.setProperties(serviceInfo.getProperties());
        draftingRequest.setNodeType(serviceInfo.getNodeType());
        draftingRequest.setCustomizedParam(customizedParam);
        draftingRequest.setServiceID(serviceInfo.getId());
        draftingRequest
            .setPackageName(ServiceTypeParser.buildPackageName(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion()));
        if (null != oldImplInfo) {
            draftingRequest.setImplementation(oldImplInfo.getDraftingImpl());
            draftingRequest.setImplID(oldImplInfo.getId());
        }
        return draftingRequest;
    }

    void preMemberHook(ServiceInfo newMemberServiceInfo, ActionType actionType, HttpContext httpContext,
                       ServiceInfo oldMemberService) throws ServiceException {
        HookPluginParam pluginParam = getHookPluginParam(httpContext, actionType, newMemberServiceInfo,
            oldMemberService);
        // preRequest runs first; if it throws, the member-specific hook is not called.
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDMemberService(pluginParam);
    }

    private HookPluginParam getHookPluginParam(HttpContext httpContext, ActionType actionType,
                                               ServiceInfo newServiceInfo, ServiceInfo oldServiceInfo) {
        HookPluginParam pluginParam = new HookPluginParam();

        // For DELETE, the incoming info is passed as the old service and the new service is null,
        // and the oldServiceInfo argument is ignored; other actions pass both as given.
        if (ActionType.DELETE.getName().equals(actionType.getName())) {
            pluginParam.setHttpContext(httpContext).setRequestInfo(newServiceInfo.getRequestInfo())
                .setOldServiceInfo(newServiceInfo).setNewServiceInfo(null)
                .setActionType(actionType.getName());
        } else {
            pluginParam.setHttpContext(httpContext).setRequestInfo(newServiceInfo.getRequestInfo())
                .setOldServiceInfo(oldServiceInfo).setNewServiceInfo(newServiceInfo)
                .setActionType(actionType.getName());
        }

        return pluginParam;
    }

    void preRootHook(HttpContext httpContext, ActionType actionType, ServiceInfo newServiceInfo,
                     ServiceInfo oldServiceInfo) throws ServiceException {
        HookPluginParam pluginParam = getHookPluginParam(httpContext, actionType, newServiceInfo, oldServiceInfo);
        // Same order as for members, but it ends with the root-level CUD hook.
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDService(pluginParam);
    }

    String upgradeVersion(String serviceType, String serviceTypeVersion) throws ServiceException {
        // Without a current version the catalog's highest version is used; otherwise the catalog
        // gives the next Z version of the one given.
        if (StringUtils.isEmpty(serviceTypeVersion)) {
            return CatalogServiceAdapter.getMaxVersion(serviceType);
        } else {
            return CatalogServiceAdapter.upgradeZVersion(serviceType, serviceTypeVersion);
        }
    }

    boolean isModify(ServiceCompleteModel completeModel) {
        return StringUtils.equals(completeModel.getActionType().getName(), ActionType.MODIFY.getName());
    }

    boolean isDelete(ServiceCompleteModel completeModel) {
        return StringUtils.equals(completeModel.getActionType().getName(), ActionType.DELETE.getName());
    }

    /**
     * Reorders the list in place: delete members are removed and appended at the end in reverse
     * order, while the others keep their order. For example, [D1, C1, D2, M1] becomes [C1, M1, D2,
     * D1]. The list must support removal through its iterator.
     */
    void sortMemberComplete(List<ServiceCompleteModel> memberServiceCompletes) {
        List<ServiceCompleteModel> deleteMembers = new ArrayList<>();

        Iterator<ServiceCompleteModel> iterator = memberServiceCompletes.iterator();
        while (iterator.hasNext()) {
            ServiceCompleteModel member = iterator.next();
            if (isDelete(member)) {
                deleteMembers.add(member);
                iterator.remove();
            }
        }

        if (CollectionUtils.isNotEmpty(deleteMembers)) {
            Collections.reverse(deleteMembers);
            memberServiceCompletes.addAll(deleteMembers);
        }
    }

}
