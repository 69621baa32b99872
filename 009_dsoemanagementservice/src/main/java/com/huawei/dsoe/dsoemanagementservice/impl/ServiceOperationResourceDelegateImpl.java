/*
 * Exposes service-instance operations to REST callers: state and direction syncs, re-drafting,
 * immediate drafting, actual-implementation queries, workflow execution and lookup, resuming
 * pending work, Y-version upgrade and forced repair. Most write methods share one pattern. A
 * validator loads the ServiceInfo, the service type goes into the log4j ThreadContext under
 * ROUTINGKEY, the HTTP context is put in a thread-local holder and a dedicated handler does the
 * work. Sync-style operations also count themselves in LongRunningTaskCounter and answer with
 * status 202 and a CUDRspID. Their finally blocks undo the counter and the thread-bound state, so
 * a pooled thread does not carry one request's routing key or parameters into the next.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.aop.OperationLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.PatchUpdateServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.resume.ResumePendingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.ActualImplHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.ForceRepairHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.SyncBottom2TopHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.SyncConsistStateHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.SyncTop2BottomHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.workflow.WorkflowServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.constant.SyncType;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceOperationDraftHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceOperationHandlerImpl;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.PrivacyProtectorApi;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceOperationValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.loader.IESCatalogClient;

import javax.annotation.Resource;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceOperationResourceDelegateImpl implements ServiceOperationResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceOperationResourceDelegateImpl.class);

    /**
     * Key under which each operation stores the service type in the log4j ThreadContext; every
     * method that puts it here also calls ThreadContext.clearAll() in its finally block.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    @Lazy
    private ServiceOperationValidator validator;

    @Resource
    @Lazy
    private ResumePendingHandler resumePendingHandler;

    @Resource
    @Lazy
    private SyncTop2BottomHandler syncTop2BottomHandler;

    @Resource
    @Lazy
    private SyncBottom2TopHandler syncBottom2TopHandler;

    @Resource
    @Lazy
    private SyncConsistStateHandler syncConsistStateHandler;

    @Resource
    @Lazy
    private ActualImplHandler actualImplHandler;

    @Resource
    @Lazy
    private ServiceOperationHandlerImpl handlerImpl;

    @Resource
    @Lazy
    private WorkflowServiceHandler workFlowHandler;

    @Resource
    @Lazy
    private ServiceOperationDraftHandler serviceOperationDraftHandler;

    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    @Resource
    @Lazy
    private ContextOper resetContext;

    @Resource
    @Lazy
    private PatchUpdateServiceHandler patchUpdateServiceHandler;

    @Resource
    @Lazy
    private ServiceResourceValidator resourceValidator;

    @Resource
    @Lazy
    private ForceRepairHandler forceRepairHandler;

    /**
     * Validates the service as sync-eligible, records which kind of sync is wanted as a thread
     * extension parameter, and lets SyncConsistStateHandler create the request that is returned as
     * IDs.
     */
    @Override
    @OperationLock
    public CUDRspID syncServiceState(HttpContext httpContext, String serviceID, OperationReqPara operationReqPara, Boolean statusOnly)
            throws ServiceException {
        try {
            // addTask sits inside the try, so endTask in finally always balances it, including
            // when validation throws.
            LongRunningTaskCounter.getInstance().addTask();
            ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            // Only an explicit TRUE selects STATUS_ONLY; a null or FALSE statusOnly gives
            // SYNC_ALL, because Boolean.TRUE.equals(null) is false.
            SyncType syncType = Boolean.TRUE.equals(statusOnly) ? SyncType.STATUS_ONLY : SyncType.SYNC_ALL;
            ThreadContextTransfer.appendThreadExtParam("syncType", syncType);
            LOGGER.warn("syncServiceState.{} : {}", LogHelper.log(serviceInfo), syncType);
            // The context is put on the thread before the handler runs, so code reached from the
            // handler can read it without receiving it as a parameter.
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
            RequestInfo requestInfo = syncConsistStateHandler.execute(serviceInfo, operationReqPara);
            // The 202 is set only after the handler returns normally; if the handler throws, this
            // method does not change the status.
            httpContext.setResponseStatus(202);
            return buildCUDRspID(requestInfo);
        } finally {
            LongRunningTaskCounter.getInstance().endTask();
            // Clears the routing key and the thread extension parameters such as syncType, so they
            // do not leak into the next request served by this thread.
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
        }
    }

    /**
     * Starts fresh local trace info and hands the ready-made drafting request to the draft
     * handler; unlike the write methods, it takes no operation lock and sets no routing key.
     */
    public String draftingExecuteImmediate(HttpContext httpContext, String serviceID, SyncDraftingRequest draftingReq)
            throws ServiceException {
        ThreadContextTransfer.initLocalTraceInfo();
        return serviceOperationDraftHandler.draftingExecuteImmediate(httpContext, serviceID, draftingReq);
    }

    @OperationLock
    public CUDRspID reDrafting(HttpContext context, String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        try {
            LOGGER.warn("reDraftingService.serviceReqPara:{}", serviceID);
            ServiceInfo serviceInfo = serviceValidator.validateExistAndReturnService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            resourceValidator.validateRedraftingService(serviceInfo, operationReqPara);
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            // The raised version replaces serviceTypeVersion on this in-memory ServiceInfo before
            // the handler sees it.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            HttpContextThreadLocalUtil.setGlobalHttpContext(context);
            return patchUpdateServiceHandler.reDraftingService(serviceInfo, operationReqPara);
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Returns the implementation as it is actually deployed. The request info is reshaped so that
     * no customized parameters are sent and the caller's HTTP headers are passed on. The result
     * then goes through privacy processing and a query extension chosen by package name before
     * being converted to JSON.
     */
    public JsonNode getActualImpl(HttpContext httpContext, String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);
        // Clears customized parameters so the actual-implementation lookup does not take them into
        // account.
        serviceInfo.getRequestInfo().setCustomizedParam(null);
        serviceInfo.getRequestInfo().setReqHeader(JsonObjectConverter.objToJsonNode(HttpContextUtil.getReqHeader(httpContext)));
        LOGGER.info("getActualImpl.{}", LogHelper.log(serviceInfo));
        ServiceImplementation actualImpl = actualImplHandler.getActualImpl(serviceInfo);
        // Privacy processing runs on the implementation before the extension sees it, so the
        // extension and the JSON output get the processed object.
        PrivacyProtectorApi.processServiceImpl(actualImpl);
        // The package name is built for the service type's maximum version, so the extension is
        // looked up for that version rather than strictly the instance's own.
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return JsonObjectConverter.objToJsonNode(ExtensionUtil.executeQueryExtension(pkgName, actualImpl, ServiceImplementation.class));
    }

    /**
     * Same flow as syncServiceState, but with no syncType parameter and with SyncBottom2TopHandler
     * doing the work.
     */
    @Override
    @OperationLock
    public CUDRspID syncServiceBottom2Top(HttpContext httpContext, String serviceID, OperationReqPara operationReqPara)
            throws ServiceException {
        try {
            LongRunningTaskCounter.getInstance().addTask();
            ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.info("syncServiceBottom2Top.{}", LogHelper.log(serviceInfo));
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
            RequestInfo requestInfo = syncBottom2TopHandler.execute(serviceInfo, operationReqPara);
            httpContext.setResponseStatus(202);
            return buildCUDRspID(requestInfo);
        } finally {
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
        }
    }

    /**
     * Same flow as syncServiceBottom2Top, in the opposite direction, using SyncTop2BottomHandler.
     */
    @Override
    @OperationLock
    public CUDRspID syncServiceTop2Bottom(HttpContext httpContext, String serviceID, OperationReqPara operationReqPara)
            throws ServiceException {
        try {
            LongRunningTaskCounter.getInstance().addTask();
            ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.info("syncServiceTop2Bottom.{}", LogHelper.log(serviceInfo));
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
            RequestInfo requestInfo = syncTop2BottomHandler.execute(serviceInfo, operationReqPara);
            httpContext.setResponseStatus(202);
            return buildCUDRspID(requestInfo);
        } finally {
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
        }
    }

    @Override
    public CUDRspID execWorkflowForServiceInstance(HttpContext httpContext, String serviceID, String workflowName,
            RpcReqPara operationReqPara) throws ServiceException {
        // Validation runs before the try, so if it throws, nothing has been put in ThreadContext
        // yet and there is nothing to clear.
        ServiceInfo serviceInfo = validator.validateSyncService(serviceID);
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            // Like reDrafting, the workflow runs against the newest Z version of the service type,
            // not the version stored on the instance.
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            LOGGER.info("execWorkflowForServiceInstance.{}", LogHelper.log(serviceInfo));
            return workFlowHandler.execWorkflowForServiceInstance(httpContext, workflowName, serviceInfo, operationReqPara);
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * The serviceID is only used to check that the service is valid; the drafting result is looked
     * up by requestID alone.
     */
    public RpcResultInfo getWorkflowDrafting(HttpContext httpContext, String serviceID, String requestID) throws ServiceException {
        serviceValidator.validateService(serviceID);
        return workFlowHandler.getWorkflowDrafting(requestID);
    }

    @Override
    public RpcResultInfo getWorkflow(HttpContext httpContext, String serviceID, String requestID) throws ServiceException {
        serviceValidator.validateService(serviceID);
        return workFlowHandler.getWorkflow(requestID);
    }

    @OperationLock
    public CUDRspID resumePending(HttpContext httpContext, String serviceID, OperationReqPara operationReqPara) throws ServiceException {
        try {
            ServiceInfo serviceInfo = validator.validateResumePendingService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.info("resumePending.{}", LogHelper.log(serviceInfo));
            // The handler returns the CUDRspID itself, so no 202 or buildCUDRspID step happens
            // here; the context status is then reset using the request ID from that response.
            CUDRspID cudRspID = resumePendingHandler.resumePending(httpContext, serviceInfo, operationReqPara);
            resetContext.resetContextStatus(httpContext, cudRspID.getRequestID());
            return cudRspID;
        } finally {
            ThreadContext.clearAll();
        }
    }

    @OperationLock
    public CUDRspID upgradeService(HttpContext context, String serviceID, OperationReqPara upgradeReqPara) throws ServiceException {
        // Validation runs outside the try and receives the HTTP context, unlike the other
        // validators.
        ServiceInfo serviceInfo = validator.validateUpgradeService(context, serviceID);
        try {
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            String maxVersion = IESCatalogClient.getMaxYVer(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
            // A 400 BadReqException is raised when the catalog has no Y version newer than the
            // current one, so an upgrade request on an already-newest service fails instead of
            // re-running.
            if (CatalogServiceAdapter.noNeedUpgradeYVersion(serviceInfo.getServiceTypeVersion(), maxVersion)) {
                throw new BadReqException(ExceptionErrorCode.YVERSION_ALREADY_NEWEST, 400);
            }
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            LOGGER.warn("Service {} Y version upgrade, newest version: {}.", LogHelper.log(serviceInfo), maxVersion);
            CUDRspID cudRspID = handlerImpl.upgradeService(context, serviceInfo, upgradeReqPara);
            // After the upgrade handler creates the request, the context status is reset with the
            // new request ID, the same post-step resumePending uses.
            resetContext.resetContextStatus(context, cudRspID.getRequestID());
            return cudRspID;
        } finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Same flow as the sync operations, with ForceRepairHandler doing the work.
     */
    @OperationLock
    public CUDRspID forceRepair(HttpContext httpContext, String serviceID, OperationReqPara reqPara) throws ServiceException {
        try {
            LongRunningTaskCounter.getInstance().addTask();
            ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);
            ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
            LOGGER.info("forceRepair.{}", LogHelper.log(serviceInfo));
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
            RequestInfo requestInfo = forceRepairHandler.execute(serviceInfo, reqPara);
            httpContext.setResponseStatus(202);
            return buildCUDRspID(requestInfo);
        } finally {
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContext.clearAll();
            ThreadContextTransfer.clearLocalParam();
            // Unlike the other sync methods, this one also removes the global HTTP context from
            // the thread when it finishes.
            HttpContextThreadLocalUtil.removeGlobalHttpContext();
        }
    }

    /**
     * Copies the service ID and request ID from the handler's RequestInfo; no other fields of
     * RequestInfo are returned to the caller.
     */
    private CUDRspID buildCUDRspID(RequestInfo requestInfo) {
        CUDRspID cudRspID = new CUDRspID();
        cudRspID.setServiceID(requestInfo.getServiceID());
        cudRspID.setRequestID(requestInfo.getId());
        return cudRspID;
    }
}
