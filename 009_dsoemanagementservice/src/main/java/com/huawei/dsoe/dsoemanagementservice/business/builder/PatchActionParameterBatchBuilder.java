/*
 * Turns the whitebox service tree of a batch patch request into a tree of per-service action
 * parameters, then loads the root result into a batch parameter. build starts at the root tree
 * node, makeBatchActionParameter walks the members recursively, and makeOneActionParameter decides
 * per node from the stored service: unknown ids go to the create builder, delete flags go to the
 * delete builder, recycled services are rejected or skipped, and anything else becomes a MODIFY
 * parameter. Every modified node gets the root service's intent state and category, which the
 * constructor captures once, and a request whose parent is the batch request.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerChecker;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatchActionParameterBatchBuilder extends WhiteServiceInfoBaseBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(PatchActionParameterBatchBuilder.class);

    /**
     * Root parameter whose white tree data drives the build; its current service supplies the
     * intent state and category below, and it is handed to the create and delete builders.
     */
    private final WhiteActionParameter rootActionParameter;

    /**
     * Read from the root's current service at construction; copied onto each patched service only
     * when non-empty, otherwise the copied old value stays.
     */
    private final String intentProvisionState;

    /**
     * Root service category, written as the category field of every patched service after its
     * extension has run.
     */
    private final String category;

    private final RequestInfo batchRequest;

    private final JsonMergerChecker jsonMergerChecker;

    private final ServiceResourceValidator serviceResourceValidator;

    /**
     * Both services are fetched from the root parameter here, so its data parameter and current
     * service must already be set when the builder is created.
     */
    public PatchActionParameterBatchBuilder(WhiteActionParameter rootActionParameter, RequestInfo batchRequest) {
        this.rootActionParameter = rootActionParameter;
        this.intentProvisionState = rootActionParameter.getDataParameter().getCurrService().getIntentProvisonState();
        this.batchRequest = batchRequest;
        this.jsonMergerChecker = SpringContextUtil.getBean(JsonMergerChecker.class);
        this.serviceResourceValidator = SpringContextUtil.getBean(ServiceResourceValidator.class);
        this.category = rootActionParameter.getDataParameter().getCurrService().getCategory();
    }

    public void build(BatchWhiteActionParameter batchParameter) throws ServiceException {
        DrafterWhiteTreeData whiteTreeData = rootActionParameter.getWhiteTreeData();
        WhiteActionParameter actionParameter = makeBatchActionParameter(whiteTreeData);
        // Null only comes back when the root node is a delete of a recycled service; the batch
        // then has no root to work on and is reported as not found with status 404.
        if (actionParameter == null) {
            LOGGER.error("Service {} is not exist.", whiteTreeData.getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404);
        }
        // Grafts the freshly built tree onto the batch root parameter rather than replacing that
        // parameter object.
        batchParameter.getRootParameter()
                .getDataParameter()
                .setCurrService(actionParameter.getDataParameter().getCurrService());
        batchParameter.getRootParameter()
                .getMemberActionParameterList()
                .addAll(actionParameter.getMemberActionParameterList());
        batchParameter.getRootParameter().setWhiteTreeData(actionParameter.getWhiteTreeData());
        batchParameter.getRootParameter().setNeedOperate(actionParameter.isNeedOperate());
        // The batch starts in INIT, while its intent state comes from the batch request, not from
        // the root service captured in the constructor.
        batchParameter.setProvisionState(ProvisionStateEnum.INIT);
        batchParameter.setIntentProvisionState(ProvisionStateEnum.fromName(batchRequest.getIntentProvisonState()));
    }

    /**
     * makeBatchActionParameter
     *
     * @param whiteTreeData whiteTreeData
     * @return ActionParameter
     */
    public WhiteActionParameter makeBatchActionParameter(DrafterWhiteTreeData whiteTreeData) throws ServiceException {
        // May return null (recycled service marked for delete); in that case the node is a delete,
        // so the member loop below is skipped and the null is passed up to the caller, which drops
        // it.
        WhiteActionParameter actionParameter = makeOneActionParameter(whiteTreeData);
        // if current tree data is delete action, members are not processed
        if (!whiteTreeData.isDelete() && CollectionUtils.isNotEmpty(whiteTreeData.getMembers())) {
            for (DrafterWhiteTreeData memberTreeData : whiteTreeData.getMembers()) {
                // gen uuid
                genUUIDByPrimaryKey(memberTreeData);
                WhiteActionParameter whiteActionParameter = makeBatchActionParameter(memberTreeData);
                // Members that resolve to null (recycled deletes) are left out of the parent, so a
                // batch can delete an already recycled child without failing.
                if (whiteActionParameter != null) {
                    actionParameter.addActionParameter(whiteActionParameter);
                }
            }
        }
        return actionParameter;
    }

    /**
     * makeOneActionParameter
     *
     * @param whiteTreeData whiteTreeData
     * @return ActionParameter
     */
    public WhiteActionParameter makeOneActionParameter(DrafterWhiteTreeData whiteTreeData) throws ServiceException {
        // Looked up by bean name on every call, once per tree node.
        ServiceDao serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
        ServiceInfo oldServiceInfo = serviceDao.getMoById(whiteTreeData.getId());
        // oldService not exist, create a new service.
        if (oldServiceInfo == null) {
            LOGGER.warn("oldServiceInfo is null, need to create new service.");
            // A patch tree can therefore contain new nodes; they are built as creations under the
            // same root parameter.
            return new CreateActionParameterBatchBuilder(rootActionParameter).makeOneActionParameter(whiteTreeData);
        }
        // service in recycle bin: modify is rejected, delete is ignored
        if (oldServiceInfo.isInRecycle()) {
            if (!whiteTreeData.isDelete()) {
                LOGGER.warn("service {}: {} exist in recycle bin, but to modify it.",
                        oldServiceInfo.getId(),
                        oldServiceInfo.getName());
                throw new BadReqException(ExceptionErrorCode.SERVICE_EXIST_IN_RECYCLE, oldServiceInfo.getName());
            } else {
                LOGGER.warn("delete service {}: {} exist in recycle bin, return success.",
                        oldServiceInfo.getId(),
                        oldServiceInfo.getName());
                return null;
            }
        }
        // treeData is delete, delete old service
        if (whiteTreeData.isDelete()) {
            LOGGER.warn("delete treeData flag is true, need to delete service. id is {}", whiteTreeData.getId());
            return new DeleteActionParameterBatchBuilder(rootActionParameter).makeBatchActionParameter(whiteTreeData,
                    oldServiceInfo);
        }
        ServiceInfo serviceInfo = makePatchServiceInfo(whiteTreeData, oldServiceInfo);
        // The stored service is kept as the previous service and the patched copy as the current
        // one; markNotNeedPatchTarget compares the two.
        WhiteActionParameter actionParameter = new WhiteActionParameter(oldServiceInfo, serviceInfo, ActionType.MODIFY);
        actionParameter.setWhiteTreeData(whiteTreeData);
        markNotNeedPatchTarget(actionParameter);
        setServiceModifier(serviceInfo);
        // Resource validation is done only for nodes whose properties actually changed, so
        // unchanged members of a large tree skip it.
        if (actionParameter.isNeedOperate()) {
            serviceResourceValidator.validateWhiteBoxPatchService(oldServiceInfo);
        }
        return actionParameter;
    }

    /**
     * Writes the user into the "modifier" property; with no HTTP context on the thread the
     * property is left as copied from the old service.
     */
    private void setServiceModifier(ServiceInfo serviceInfo) throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        if (null != context) {
            String userName = HttpRequestParser.extractUserName(context);
            serviceInfo.modifyProperties("modifier", userName);
        }
    }

    /**
     * 构建要patch的srviceInfo.
     *
     * @param treeData treeData
     * @param oldServiceInfo oldServiceInfo
     * @return ServiceInfo
     */
    public ServiceInfo makePatchServiceInfo(DrafterWhiteTreeData treeData, ServiceInfo oldServiceInfo)
            throws ServiceException {
        // Both this method and setServiceModifier read the user: here it is set through
        // setModifierOnly, there through the "modifier" property.
        ServiceInfo newServiceInfo = constructServiceInfo(treeData, oldServiceInfo);
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        if (null != context) {
            String userName = HttpRequestParser.extractUserName(context);
            newServiceInfo.setModifierOnly(userName);
        }

        // make requestInfo
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY,
                null,
                batchRequest.getReqComment(),
                batchRequest.getIsAutoRollback(),
                batchRequest.getReqTimeout());
        RequestInfo newRequest = makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                batchRequest.getCustomizedParam());
        // set requestInfo parent id.
        newRequest.setParentID(batchRequest.getId());
        newServiceInfo.setRequestInfo(newRequest);
        return newServiceInfo;
    }

    /**
     * Builds the new state in a fixed order: copy, reset states, replace properties, run the
     * package extension, then overwrite the fields the extension must not change. Moving the
     * extension call after those overwrites would let it change id, name, type or parent.
     */
    private ServiceInfo constructServiceInfo(DrafterWhiteTreeData treeData, ServiceInfo oldServiceInfo)
            throws ServiceException {
        // copy
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(oldServiceInfo);
        // old category
        String oldCategory = oldServiceInfo.getCategory();

        // update basic information
        newServiceInfo.setImplID(UUIDUtils.createUuid());
        // A new implementation id and INIT provision state mark the copy as a fresh, not yet
        // provisioned version of the same service.
        newServiceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());
        if (StringUtils.isNotEmpty(intentProvisionState)) {
            newServiceInfo.setIntentProvisonState(intentProvisionState);
        }
        // Runs before setServiceNameIfAbsent, so the name check in it sees the name as it stands
        // after the properties are replaced.
        buildModifyProperties(treeData, newServiceInfo, oldCategory);
        // update update time
        newServiceInfo.modifyUpdateTime();

        setServiceNameIfAbsent(treeData, newServiceInfo);
        // parent id
        newServiceInfo.setParentServiceId(treeData.getParentId());

        // ext
        ServiceTypeParser.checkValid(treeData.getPackageName());
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(oldServiceInfo);
        // The extension may return a different object, so every later write goes to
        // newServiceInfoEX, and times are taken from newServiceInfo.
        ServiceInfo newServiceInfoEX = ExtensionUtil.executePatchExtension(pkgName, oldServiceInfo, newServiceInfo,
                ServiceInfo.class);

        // can't change information
        newServiceInfoEX.setId(oldServiceInfo.getId());
        newServiceInfoEX.setRootServiceId(oldServiceInfo.getRootServiceId());
        newServiceInfoEX.modifyProperties("nodeType", treeData.getTypename());
        // restore service name in case the extension changed it
        newServiceInfoEX.setName(oldServiceInfo.getName());

        newServiceInfoEX.setServiceType(oldServiceInfo.getServiceType());
        // The version is the only service type field taken from the request; the type itself stays
        // as stored, so a patch can move a service to another version of the same type.
        newServiceInfoEX.setServiceTypeVersion(PkgNameVer.separateVersion(treeData.getPackageName()));
        newServiceInfoEX.setParentServiceId(oldServiceInfo.getParentServiceId());

        newServiceInfoEX.setCreateTime(newServiceInfo.getCreateTime());
        newServiceInfoEX.setUpdateTime(newServiceInfo.getUpdateTime());

        // change category
        newServiceInfoEX.setCategoryOnly(category);

        return newServiceInfoEX;
    }

    /**
     * Tree properties replace the whole properties JSON rather than being merged into it; the
     * null-keeping mapper keeps explicit nulls as JSON nulls. When the tree sends no properties,
     * the copied old ones stay and no name check runs.
     */
    private void buildModifyProperties(DrafterWhiteTreeData treeData, ServiceInfo newServiceInfo,
            String oldServiceInfoCategory) throws ServiceException {
        if (treeData.getProperties() != null) {
            JsonNode jsonNode = JsonUtil.getMapperWithNull()
                    .convertValue(treeData.getProperties(), JsonNode.class);
            newServiceInfo.setProperties(jsonNode);
            // The replacement JSON may lack or alter the category, so the old category is restored
            // in both the field and the property.
            newServiceInfo.setCategoryOnly(oldServiceInfoCategory);
            newServiceInfo.modifyProperties("category", oldServiceInfoCategory);
            validatePropertiesAfterMergeJson(newServiceInfo);
        }
    }

    /**
     * validatePropertiesAfterMergeJson.
     *
     * @param newServiceInfo newServiceInfo
     * @throws BadReqException BadReqException
     */
    private void validatePropertiesAfterMergeJson(ServiceInfo newServiceInfo) throws ServiceException {
        // Checks the name the service reports after its properties were replaced, failing the
        // whole build on a bad value.
        String name = newServiceInfo.getName();
        if (StringUtils.isBlank(name)) {
            LOGGER.error("Service name is null after patch.{}", newServiceInfo.getId());
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "name");
        }
        // The limit is 255 characters: a 255-character name passes, while one of 256 throws
        // SERVICE_NAME_TOO_LONG.
        if (name.length() > 255) {
            LOGGER.error("Service name is max than 64 after patch.{}", newServiceInfo.getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_TOO_LONG);
        }
    }

    /**
     * Decides whether a modified node needs work. If there is no previous service or it has no
     * properties, only the tree data's path flag is cleared and needOperate is not touched.
     */
    private void markNotNeedPatchTarget(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo prevService = actionParameter.getDataParameter().getPrevService();
        if (prevService == null) {
            actionParameter.getWhiteTreeData().setPath(false);
            return;
        }
        JsonNode preProp = prevService.getProperties();
        if (preProp == null || preProp.isNull()) {
            actionParameter.getWhiteTreeData().setPath(false);
            return;
        }
        // compare old and new properties to decide whether an operation is needed
        ServiceInfo svrInfo = actionParameter.getDataParameter().getCurrService();
        // The node type parsed from the new service selects the schema, so the comparison follows
        // that type's schema and package name rather than plain JSON equality.
        NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(svrInfo);
        SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);
        JsonNode newProp = svrInfo.getProperties();
        boolean sameJson = jsonMergerChecker
                .isSameProperty(preProp, newProp, topLevelSchema, rooNodeTypeInfo.buildPackageName());
        // Identical properties leave the node in the tree but mark it as needing no operation,
        // which also skips resource validation in makeOneActionParameter.
        actionParameter.setNeedOperate(!sameJson);
    }

}
