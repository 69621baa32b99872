/*
 * Merges a fulfillment result carried in an action parameter into the current implementation
 * record, post-processes it and persists it. processImplInfo copies the fulfillment tree, root
 * service ID and work plan onto the current ImplInfo. When that tree has nodes, it runs result
 * processing, attribute fill-back, after-action scripts and status inference, updates the service
 * pending state and may re-draft. Re-drafting runs only when a thread-local flag is true and both
 * the drafting and fulfillment trees are non-empty, and a successful re-draft replaces the
 * drafting tree before the record is saved. Collaborators are resolved once from the Spring
 * context when the lazily created singleton is first requested.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplRefresher;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.statusprocess.StatusProcessor;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.apache.commons.collections4.MapUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProvisionResultProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisionResultProcessor.class);

    private final ServiceImplOperator serviceImplOperator;

    private final ImplInfoHelper implInfoHelper;

    private final ServiceImplRefresher serviceImplRefresher;

    private final DraftingResourceDelegateV2 draftingDelegate;

    private final ImplDao implDao;

    private static final String DRAFTING_FLAG = "reDraftingFlag";

    /**
     * Collaborators are fetched from SpringContextUtil exactly once, when the holder class
     * initialises, so they stay fixed for the life of the singleton and the beans must already be
     * available at the first getInstance call.
     */
    private ProvisionResultProcessor() {
        serviceImplOperator = SpringContextUtil.getBean(ServiceImplOperator.class);
        implInfoHelper = SpringContextUtil.getBean(ImplInfoHelper.class);
        serviceImplRefresher = SpringContextUtil.getBean(ServiceImplRefresher.class);
        draftingDelegate = SpringContextUtil.getBean(DraftingResourceDelegateV2.class);
        implDao = SpringContextUtil.getBean(ImplDao.class);
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built on first access to LazyHolder, and the
     * JVM's class initialisation guarantees the constructor runs only once even under concurrent
     * calls.
     */
    private static class LazyHolder {
        private static final ProvisionResultProcessor INSTANCE = new ProvisionResultProcessor();
    }

    public static ProvisionResultProcessor getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Expects the parameter's ImplResult and its ImplInfo to be non-null, since neither is checked
     * before use; the current ImplInfo may be null.
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void processImplInfo(T parameter)
            throws ServiceException {
        ImplResult fulfillmentResult = parameter.getDataParameter().getImplResult();
        ImplInfo implInfo = fulfillmentResult.getImplInfo();
        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        // If no current ImplInfo exists, only the pending-state update and the re-drafting check
        // still run, and the re-drafting check returns early on null.
        ImplInfo currImplInfo = ActionParameterOperator.getCurrImpl(parameter);
        if (currImplInfo != null) {
            currImplInfo.setFulfillmentImpl(fulfillmentImpl);
            currImplInfo.setRootServiceID(implInfo.getRootServiceID());
            // A null work plan in the result keeps the existing plan instead of clearing it.
            if (implInfo.getWorkPlan() != null) {
                currImplInfo.setWorkPlan(implInfo.getWorkPlan());
            }
        }
        ThreadContextTransfer.removeThreadExtParam(DRAFTING_FLAG);
        // Post-processing happens only when the fulfillment tree has at least one node; a missing
        // or empty tree goes straight to the persistence step.
        if ((fulfillmentImpl != null) && MapUtils.isNotEmpty(fulfillmentImpl.getNodes())) {
            if (currImplInfo != null) {
                serviceImplOperator.processFulfillmentResult(currImplInfo);
                implInfoHelper.fillBackImplAttributes(currImplInfo);
                // Result processing and attribute fill-back run before the after-action step and
                // status inference, so those later steps see the merged tree.
                this.executeAfterAction(parameter, fulfillmentResult, currImplInfo);
                StatusProcessor.statusInfer(parameter.getDataParameter().getCurrService(), currImplInfo);
            }
            // The pending state is updated from the fulfillment tree even when there is no current
            // ImplInfo.
            ServiceInfo currService = parameter.getDataParameter().getCurrService();
            FulfillmentNodeHandler.updateServicePendingState(currService, fulfillmentImpl);
            if (HttpCode.isSucess(fulfillmentResult.getResultHTTPCode())) {
                // reDraftingFlag标记未设置为true时不会走入以下逻辑
                doReDrafting(currService, currImplInfo);
            }
        }
        // With isSaveDBOnce set, saving is left to the caller; otherwise the record is written
        // here, including any drafting tree replaced by re-drafting.
        if (!parameter.isSaveDBOnce() && null != currImplInfo) {
            implDao.updateMo(currImplInfo);
        }
    }

    /**
     * 重新建模
     *
     * @param currService 当前实例
     * @param currImplInfo 当前实现实例
     */
    private void doReDrafting(ServiceInfo currService, ImplInfo currImplInfo) {
        // Returns without any remote call unless the flag is exactly Boolean.TRUE (a null flag
        // counts as false) and both trees pass isEmpty as non-empty.
        Boolean draftingFlag = ThreadContextTransfer.getLocalParam(DRAFTING_FLAG, Boolean.class);
        if (!Boolean.TRUE.equals(draftingFlag) || currImplInfo == null || isEmpty(currImplInfo.getDraftingImpl())
            || isEmpty(currImplInfo.getFulfillmentImpl())) {
            return;
        }
        LOGGER.warn("service {}:{} re-drafting will be preformed", currService.getId(), currService.getNodeType());
        // The request is built from the fulfillment root node's properties plus the current
        // drafting tree, then marked as a re-draft.
        DraftingRequest draftReq = buildDraftingReq(currService, currImplInfo);
        draftReq.setReDrafting(true);
        LOGGER.info("re-drafting start, req = {}", JsonUtil.toJsonWithNull(draftReq));
        ImplResult draftResult = draftingDelegate.draftingExecute(
                HttpContextThreadLocalUtil.getGlobalHttpContext(), currService.getId(), draftReq);
        // The new drafting tree is accepted only for a 2xx code with a non-null drafting tree;
        // otherwise the old tree is kept, a warning is logged and no exception is raised.
        if (HttpStatus.isSuccess(draftResult.getResultHTTPCode()) && draftResult.getImplInfo() != null
                && draftResult.getImplInfo().getDraftingImpl() != null) {
            LOGGER.info("re-drafting finished, rsp = {}", JsonUtil.toJsonWithNull(draftResult));
            currImplInfo.setDraftingImpl(draftResult.getImplInfo().getDraftingImpl());
        } else {
            LOGGER.warn("re-drafting failed, rsp = {}", JsonUtil.toJsonWithNull(draftResult));
        }
    }

    /**
     * True when the implementation, its root node ID or its node map is null, or the map is empty;
     * for example, root "n1" with an empty node map counts as empty.
     */
    private boolean isEmpty(ServiceImplementation impl) {
        return impl == null || impl.getRootNode() == null || impl.getNodes() == null || impl.getNodes().isEmpty();
    }

    /**
     * Assumes the fulfillment tree's root node ID is a key in its node map, because the properties
     * of the looked-up node are read without a null check.
     */
    private DraftingRequest buildDraftingReq(ServiceInfo serviceInfo, ImplInfo implInfo) {
        DraftingRequest draftingRequest = new DraftingRequest();
        String rootNodeId = implInfo.getFulfillmentImpl().getRootNode();
        NodeInstance rootNode = implInfo.getFulfillmentImpl().getNodes().get(rootNodeId);
        draftingRequest.setProperties(
                JsonUtil.getMapperWithNull().convertValue(rootNode.getProperties(), JsonNode.class));

        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        // The package name is derived from the service type and its version through
        // ServiceTypeParser.
        String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
        draftingRequest.setCustomizedParam(serviceInfo.getRequestInfo().getCustomizedParam());
        draftingRequest.setImplementation(implInfo.getDraftingImpl());
        draftingRequest.setPackageName(packageName);
        draftingRequest.setNodeType(serviceInfo.getNodeType());
        draftingRequest.setCustomizedParam(serviceInfo.getRequestInfo().getCustomizedParam());
        draftingRequest.setImplID(serviceInfo.getImplID());
        draftingRequest.setServiceID(serviceInfo.getId());
        return draftingRequest;
    }

    /**
     * Runs the after-action script and then re-infers the fulfillment tree, but only when
     * ActionType.checkStatusInferOperation accepts the action and request action pair and the
     * fulfillment HTTP code is a success.
     */
    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void executeAfterAction(T parameter,
                                                                                                         ImplResult fulfillmentResult, ImplInfo dbImplInfo) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        String actionType = parameter.getActionType().getName();
        String reqActionType = currService.getRequestInfo().getActionType();
        if (ActionType.checkStatusInferOperation(actionType, reqActionType)
                && HttpCode.isSucess(fulfillmentResult.getResultHTTPCode())) {
            // 执行后置函数
            LOGGER.info("actionType is CREATE,start to processOperStatus And AdminStatus");
            if (dbImplInfo != null) {
                implInfoHelper.executeAfterActionScript(currService, dbImplInfo);
                ServiceImplExt fulfillmentTree = dbImplInfo.getFulfillmentImpl();
                // The same fulfillment tree is passed as both arguments, so inference runs over
                // the record's own tree.
                serviceImplRefresher.inferFulfillmentTree(fulfillmentTree, fulfillmentTree,
                        parameter.getActionType().getName());
            }
        }
    }
}
