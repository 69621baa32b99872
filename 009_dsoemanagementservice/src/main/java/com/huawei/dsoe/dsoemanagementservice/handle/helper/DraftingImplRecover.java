/*
 * Rebuilds a service's implementation starting from its actual implementation. It raises the
 * service type version, deep-copies the service with the actual root node's properties, re-drafts
 * with the earlier drafting implementation as input, then sends a synchronous fulfillment task
 * that pairs the new drafting result with the actual implementation. Step order matters: the
 * version is written into serviceInfo before the copy is made, so the copy and its package name
 * carry the new version. When the actual or the new drafting implementation has no resolvable root
 * node, later steps are skipped and null is returned. A non-success HTTP code from either remote
 * call raises an exception.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class DraftingImplRecover {

    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingImplRecover.class);

    @Autowired
    @Lazy
    private DraftingResourceDelegateV2 draftingDelegate;

    @Autowired
    @Lazy
    private DSOEFulfillmentServiceDelegateV2 fulfillmentDelegate;

    @Resource
    @Lazy
    private ServiceImplOperator serviceImplOperator;

    /**
     * 从预制走actual的逻辑。
     *
     * 1. 计算service type version
     * 2. 构建新的起始ServiceInfo
     * 3. drafting
     * 4. fulfillment
     */
    public ImplInfo recover(ServiceInfo serviceInfo, ServiceImplExt actualImpl, ServiceImplementation preDraftingImpl)
        throws ServiceException {

        // Must run first: it writes the upgraded serviceTypeVersion into serviceInfo, which
        // buildNewServiceInfo then copies and doDrafting turns into the package name.
        updateServiceTypeVersion(serviceInfo, actualImpl, preDraftingImpl);

        // With no root node or root properties this is null; doDrafting then returns null,
        // doFulfillment skips, and buildImplInfo returns null, so recover yields null without
        // remote calls.
        ServiceInfo newServiceInfo = buildNewServiceInfo(serviceInfo, getRootNode(actualImpl));
        // 发起drafting
        ServiceImplementation newDraftingImpl = doDrafting(newServiceInfo, preDraftingImpl);

        ServiceImplExt newFulfillmentImpl = doFulfillment(newServiceInfo, newDraftingImpl, actualImpl);

        // IDs come from the original serviceInfo, not the copy used for the remote calls.
        return buildImplInfo(serviceInfo, newDraftingImpl, newFulfillmentImpl);
    }

    private ImplInfo buildImplInfo(
        ServiceInfo serviceInfo, ServiceImplementation draftingImpl, ServiceImplExt fulfillmentImpl) {
        // 校验drafting的实现 如果是个空的实现 则不进行记录
        if (isEmptyImpl(draftingImpl)) {
            // A drafting result with no resolvable root node is not recorded, so recover returns
            // null.
            return null;
        }

        ImplInfo implInfo = new ImplInfo();
        // Each successful recovery gets a fresh UUID as its record ID.
        implInfo.setId(UUIDUtils.createUuid());
        implInfo.setServiceID(serviceInfo.getId());
        implInfo.setRootServiceID(serviceInfo.getRootServiceId());
        implInfo.setDraftingImpl(draftingImpl);
        implInfo.setFulfillmentImpl(fulfillmentImpl);

        serviceImplOperator.processFulfillmentResult(implInfo);

        return implInfo;
    }

    /**
     * 以actualImpl root节点的属性值作为新建服务属性
     */
    private ServiceInfo buildNewServiceInfo(ServiceInfo serviceInfo, NodeInstance rootNode) {
        if (rootNode == null || rootNode.getProperties() == null) {
            LOGGER.warn("<<RECOVERY>> root properties is empty.");
            return null;
        }

        // The mapper keeps null values, so root properties that are null still appear as explicit
        // nulls in the ObjectNode.
        ObjectNode propertyNode = JsonUtil.getMapperWithNull().convertValue(rootNode.getProperties(), ObjectNode.class);

        // 必须要做深拷贝 防止对逻辑中的serviceInfo产生做属性修改
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo, false);
        // 将实际的属性值 更新进来
        if (null != propertyNode) {
            // copyProsToNode is invoked on the original serviceInfo with propertyNode as target;
            // that node then becomes the copy's whole property set, replacing the properties
            // DeepCopyOperator copied.
            serviceInfo.copyProsToNode(propertyNode);
            newServiceInfo.setProperties(propertyNode);
        }

        return newServiceInfo;
    }

    /**
     * 1. 获取catalog中最新的版本 同时更新serviceInfo中的serviceTypeVersion属性
     * 2. 更新serviceInfo的serviceTypeVersion字段
     * 3. 更新draftingImpl 使用drafting实现中的版本
     */
    private void updateServiceTypeVersion(ServiceInfo serviceInfo, ServiceImplExt actualImpl,
        ServiceImplementation draftingImpl)
        throws ServiceException {

        // Uses the service's current type and version to get the version that is written back as
        // the serviceTypeVersion property.
        String maxVersion = CatalogServiceAdapter.upgradeZVersion(
            serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
        // 升级zversion
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);

        // This ImplInfo only bundles both implementations for ServiceTypeVersionUtil; it is
        // discarded afterwards.
        ImplInfo implInfo = new ImplInfo();
        implInfo.setDraftingImpl(draftingImpl);
        implInfo.setFulfillmentImpl(actualImpl);

        ServiceTypeVersionUtil.updateServiceTypeVersion(implInfo, serviceInfo);
    }

    private ServiceImplementation doDrafting(ServiceInfo serviceInfo, ServiceImplementation preDraftingImpl)
        throws ServiceException {
        // A null serviceInfo here comes from buildNewServiceInfo finding no root properties.
        if (serviceInfo == null || JsonUtil.isNull(serviceInfo.getProperties())) {
            LOGGER.warn("<<RECOVERY>> service is not exist");
            return null;
        }

        // Built from the version updateServiceTypeVersion has just written, so drafting targets
        // the upgraded package.
        String packageName = ServiceTypeParser.buildPackageName(
            serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());

        DraftingRequest draftRequest = new DraftingRequest();
        draftRequest.setPackageName(packageName);
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        draftRequest.setCustomizedParam(requestInfo.getCustomizedParam());
        draftRequest.setProperties(serviceInfo.getProperties());
        // 设置之前保存的implemntation 作为本次drafting的入参
        draftRequest.setImplementation(preDraftingImpl);
        draftRequest.setNodeType(serviceInfo.getNodeType());
        draftRequest.setServiceID(serviceInfo.getId());
        // 标识重新drafting流程
        draftRequest.setReDrafting(true);

        LOGGER.info("<<RECOVERY>> send draft request:{}", JsonUtil.toJson(draftRequest));

        ImplResult implResult = draftingDelegate.draftingExecute(null, serviceInfo.getId(), draftRequest);
        // Throws on any non-success code, so the next line only reads results from successful
        // drafting.
        processImplResult(serviceInfo, implResult, true);

        // Null when the response carries no ImplInfo, which makes doFulfillment and buildImplInfo
        // skip.
        return implResult.getImplInfo() != null ? implResult.getImplInfo().getDraftingImpl() : null;
    }

    private ServiceImplExt doFulfillment(ServiceInfo serviceInfo, ServiceImplementation draftingImpl,
        ServiceImplExt actualImpl)
        throws ServiceException {
        // 校验drafting的实现 如果是空的话 不发起fulfillment
        if (isEmptyImpl(draftingImpl)) {
            LOGGER.warn("draftingImpl is empty");
            return null;
        }

        // Marks the request synchronous before the task is built from this serviceInfo.
        serviceInfo.getRequestInfo().setActionType(ActionType.SYNC.getName());

        ImplInfo req = new ImplInfo();
        req.setDraftingImpl(draftingImpl);//使用新的实现
        req.setFulfillmentImpl(actualImpl);//使用真实的实现
        TaskInfo taskInfo = FulfillmentAPIService.buildBasicTaskInfo(serviceInfo, req, null);
        LOGGER.info("<<RECOVERY>> send fulfillment request:{}", JsonUtil.toJson(taskInfo));

        ImplResult implResult = fulfillmentDelegate.createTask(taskInfo);
        // As with drafting, a failure throws here before any fulfillment result is used.
        processImplResult(serviceInfo, implResult, false);

        // 更新根节点的ID
        ServiceImplExt fulfillImpl = implResult.getImplInfo() != null ? implResult.getImplInfo().getFulfillmentImpl() : null;
        // Gives the fulfillment implementation the drafting root node ID, so both parts of the
        // final ImplInfo share one root ID.
        copyRootNode(draftingImpl, fulfillImpl);
        return fulfillImpl;
    }

    /**
     * No-op when the source has no root node or the target is null.
     */
    private void copyRootNode(ServiceImplementation srcImpl, ServiceImplExt dstImpl) {
        if (isEmptyImpl(srcImpl) || dstImpl == null) {
            return;
        }

        String rootNodeID = srcImpl.getRootNode();
        dstImpl.setRootNode(rootNodeID);
    }

    /**
     * Empty means getRootNode finds nothing: a null implementation, a null or empty root ID, a
     * null nodes map, or a root ID missing from the map.
     */
    private boolean isEmptyImpl(ServiceImplementation impl) {
        // 获取不到根节点时视为空实现
        return getRootNode(impl) == null;
    }

    private NodeInstance getRootNode(ServiceImplementation impl) {
        if (impl == null || impl.getRootNode() == null || impl.getNodes() == null) {
            LOGGER.warn("actualImpl is empty");
            return null;
        }

        String rootNodeID = impl.getRootNode();
        // For example, rootNode "r1" with a nodes map lacking key "r1" yields null, and the
        // implementation counts as empty.
        return StringUtils.isNotEmpty(rootNodeID) ? impl.getNodes().get(rootNodeID) : null;
    }

    private void processImplResult(ServiceInfo serviceInfo, ImplResult implResult, boolean isDrafting)
        throws ServiceException {
        String target = isDrafting ? "drafting" : "fulfillment";
        LOGGER.info("<<RECOVERY>> {} finished, rsp = {}", target, JsonUtil.toJson(implResult.getImplInfo()));

        // Jetty's isSuccess accepts only 2xx codes; any other code falls through to an exception.
        if (HttpStatus.isSuccess(implResult.getResultHTTPCode())) {
            return;
        }

        // Drafting error text is used as returned; fulfillment error text is assembled by
        // GetErrorInfo with the service name.
        String errorInfo = isDrafting ? implResult.getErrorInfo() :
            GetErrorInfo.getFulfillmentErrorInfo(implResult, serviceInfo.getName());
        LOGGER.error("<<RECOVERY>> {} failed, status = {}, msg = {}", target, implResult.getResultHTTPCode(),
            errorInfo);

        // Non-blank error text is parsed as a BaseExceptionMo JSON; when it names no operated
        // object, the service name fills in before conversion with the HTTP code.
        if (StringUtils.isNotBlank(errorInfo)) {
            BaseExceptionMo baseExceptionMo = JsonUtil.fromJson(errorInfo, BaseExceptionMo.class);
            if (StringUtils.isEmpty(baseExceptionMo.getOperObj())) {
                baseExceptionMo.setOperObj(serviceInfo.getName());
            }
            throw GetErrorInfo.transfer2BaseException(baseExceptionMo, implResult.getResultHTTPCode());
        }

        // With no error text, a generic code per stage is thrown, chosen by isDrafting.
        throw new InnerServiceException(
            isDrafting ? ExceptionErrorCode.DRAFTING_UNKNOWN_ERROR : ExceptionErrorCode.FULFILLMENT_ERROR);
    }
}
