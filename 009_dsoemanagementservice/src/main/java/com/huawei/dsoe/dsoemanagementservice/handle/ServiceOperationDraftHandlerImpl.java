/*
 * Creates or updates a service draft from a drafting request and returns the drafting result as
 * JSON. draftingExecuteImmediate turns the request into a ServiceReqPara and looks up the stored
 * service; a missing or recycled service is treated as a create, otherwise as a modify. startDraft
 * then builds the root ServiceInfo, runs the pre-request and pre-CUD hooks, and builds the
 * whitebox tree. readDBDataForMember rebuilds each member node's properties from the database or
 * from scratch. DraftingWhiteServiceV2 runs the drafting on that tree. The log4j ThreadContext
 * holds the routing key only for the length of one startDraft call.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.drafting.impl.service.DraftingWhiteServiceV2;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.business.builder.WhiteServiceInfoBaseBuilder;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.draft.WhiteTreeDataHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerImpl;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceOperationValidator;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Deque;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 草稿相关处理
 */
@Component
public class ServiceOperationDraftHandlerImpl implements ServiceOperationDraftHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceOperationDraftHandlerImpl.class);

    @Resource
    @Lazy
    private ServiceHookInvoker serviceHookInvoker;

    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private ServiceOperationValidator validator;

    /**
     * Unlike the other collaborators this DAO is not lazy; it is handed straight to each
     * DraftingWhiteServiceV2 instance.
     */
    @Resource
    private WhiteBoxDao whiteBoxDao;

    @Resource
    @Lazy
    private JsonMergerImpl jsonMergerImpl;

    @Override
    public String draftingExecuteImmediate(HttpContext context, String serviceID, SyncDraftingRequest draftingReq) throws ServiceException {
        // Validation of the id and body happens here, before any database access, so a malformed
        // id fails with a format error and no lookup.
        ServiceReqPara serviceReqPara = convertToReqPara(serviceID, draftingReq);
        //校验原服务能否创建草稿
        ServiceInfo oldServiceInfo = serviceDao.getMoById(serviceID);
        // Create path: a null or recycled service only needs a valid package type, and a version
        // if the caller gave none.
        if (isServiceNotExist(oldServiceInfo)) {
            ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(serviceReqPara);

            //校验服务包类型是否有效
            ServiceTypeParser.checkValid(serviceReqParaWrapper.getServiceType());
            String serviceType = serviceReqParaWrapper.getServiceType();
            String serviceTypeVersion = serviceReqParaWrapper.getServiceTypeVersion();
            if (StringUtils.isEmpty(serviceTypeVersion)) {
                // An empty version is filled with the highest version the catalog knows for that
                // type.
                String findPackageVersion = CatalogServiceAdapter.getMaxVersion(serviceType);
                serviceReqParaWrapper.modifyProperties("serviceTypeVersion", findPackageVersion);
            }
        } else {
            // Modify path: the existing service must pass drafting validation, and its type
            // version is moved to the catalog's upgraded Z version before patching.
            validator.validateDraftingExecuteImmediate(oldServiceInfo.getId(), oldServiceInfo);
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(oldServiceInfo.getServiceType(), oldServiceInfo.getServiceTypeVersion());
            oldServiceInfo.modifyProperties("serviceTypeVersion", maxVersion);
        }

        LOGGER.info("{} draftingExecuteImmediate.", serviceID);
        // A recycled service is passed as null, so buildRootServiceInfo takes the create branch
        // for it just as for a missing one.
        return startDraft(context, isServiceNotExist(oldServiceInfo) ? null : oldServiceInfo, serviceReqPara);
    }

    /**
     * The order is fixed: the root info is built, then the hooks run, then the whitebox tree data
     * is derived. That way any hook changes to rootServiceInfo are reflected in the tree that gets
     * drafted.
     */
    String startDraft(HttpContext context, ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        try {
            ServiceInfo rootServiceInfo = buildRootServiceInfo(context, oldServiceInfo, serviceReqPara);
            // The service type is exposed as ROUTINGKEY to the logging context for the duration of
            // the draft.
            ThreadContext.put("ROUTINGKEY", rootServiceInfo.getServiceType());

            HookPluginParam pluginParam = new HookPluginParam();
            pluginParam.setHttpContext(context)
                    .setRequestInfo(rootServiceInfo.getRequestInfo())
                    .setOldServiceInfo(oldServiceInfo)
                    .setActionType("Drafting")
                    .setNewServiceInfo(rootServiceInfo);

            // 执行前置脚本
            serviceHookInvoker.preRequest(pluginParam);
            // 执行预处理脚本
            serviceHookInvoker.preCUDService(pluginParam);

            // 根据属性设置白名单参数
            DrafterWhiteTreeData drafterWhiteTreeData = WhiteTreeDataHelper.getDrafterWhiteTreeData(rootServiceInfo);
            //读取数据库成员数据
            readDBDataForMember(context, rootServiceInfo, drafterWhiteTreeData);
            DraftingWhiteServiceV2 draftingWhiteService = new DraftingWhiteServiceV2(drafterWhiteTreeData, whiteBoxDao);
            // 进行草稿操作
            ImplResult implResult = draftingWhiteService.drafting();
            // Error info is rebuilt from the drafting result, using the root service name for
            // messages.
            implResult.setErrorInfo(GetErrorInfo.getDraftErrorInfo(implResult, rootServiceInfo.getName()));
            // Nulls are kept in the serialized result rather than omitted.
            return JsonUtil.toJsonWithNull(implResult);
        } finally {
            // clearAll empties the whole thread's log4j context map, not only ROUTINGKEY. Any keys
            // a caller set earlier on this thread are gone after return.
            ThreadContext.clearAll();
        }
    }

    /**
     * 循环创建成员 构造参数
     */
    private void readDBDataForMember(HttpContext context, ServiceInfo rootServiceInfo, DrafterWhiteTreeData drafterWhiteTreeData) throws ServiceException {
        // Members are taken from a deque built from the tree and processed one at a time. Each
        // member's properties are replaced in place on its tree node.
        Deque<DrafterWhiteTreeData> treeDataDeque = WhiteTreeDataHelper.buildMemberDeque(drafterWhiteTreeData);
        while (!treeDataDeque.isEmpty()) {
            DrafterWhiteTreeData memberData = treeDataDeque.poll();
            // The member's primary key is used as the service id to check whether it is already
            // stored.
            ServiceInfo dbServiceInfo = serviceDao.getMoById((String) memberData.getPrimaryKey());
            ServiceInfo copyServiceInfo;
            if (!isServiceNotExist(dbServiceInfo)) {
                // The stored member is deep-copied so that the merge and hooks change only the
                // copy. The untouched dbServiceInfo is what the hook receives as the old service.
                copyServiceInfo = DeepCopyOperator.copy(dbServiceInfo);
                NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(copyServiceInfo);
                SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);
                // The member's drafted properties are merged onto the stored properties according
                // to the schema of the member's node type and package.
                jsonMergerImpl.mergeJson(copyServiceInfo.getProperties(), JsonUtil.getMapperWithNull().convertValue(memberData.getProperties(), JsonNode.class),
                        topLevelSchema, rooNodeTypeInfo.buildPackageName());
                copyServiceInfo.getRequestInfo().setActionType(ActionType.MODIFY.getName());
            } else {
                copyServiceInfo = buildMemberServiceInfo(memberData, rootServiceInfo);
            }
            // The member hook sees the merged or newly built info as new, and the stored one, if
            // any, as old.
            HookPluginParam memberPluginParam = new HookPluginParam();
            memberPluginParam.setHttpContext(context)
                    .setRequestInfo(copyServiceInfo.getRequestInfo())
                    .setOldServiceInfo(isServiceNotExist(dbServiceInfo) ? null : dbServiceInfo)
                    .setActionType("Drafting")
                    .setNewServiceInfo(copyServiceInfo);
            serviceHookInvoker.preCUDMemberService(memberPluginParam);
            // This must follow the hook, so that changes the hook makes to copyServiceInfo end up
            // in the draft inputs sent to drafting.
            memberData.setProperties(WhiteTreeDataHelper.buildDraftInputsByProp(copyServiceInfo));
        }
    }

    private ServiceInfo buildRootServiceInfo(HttpContext context, ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        if (null == serviceReqPara) {
            LOGGER.error("null serviceReqPara.");
            throw new InnerServiceException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, new String[]{"serviceReqPara"});
        }
        ServiceInfo newServiceInfo;

        // An existing service is patched without implementation and marked as a modify request.
        if (null != oldServiceInfo) {
            newServiceInfo = serviceHandler.makePatchUpdateServiceInfoNoImpl(context, oldServiceInfo, serviceReqPara);
            newServiceInfo.getRequestInfo().setActionType(ActionType.MODIFY.getName());
        } else {
            ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(serviceReqPara);
            String parentServiceId = serviceReqParaWrapper.getParentServiceId();
            // A parent id is optional, but when one is given the parent must exist outside the
            // recycle bin.
            if (StringUtils.isNotEmpty(parentServiceId) && !serviceDao.isExistedAndNotInRecycle(parentServiceId)) {
                LOGGER.error("Parent service {} not exist.", parentServiceId);
                throw new BadReqException(ExceptionErrorCode.PARENT_SERVICE_NOTEXIST);
            }
            newServiceInfo = commonHandler.makeCreateServiceInfo(context, serviceReqPara);
        }
        return newServiceInfo;
    }

    /**
     * Builds a fresh member in INIT provisioning state with UNKNOWN consistency, not pending, and
     * a new impl id. It copies identity and properties from the tree node and the root id and
     * intent state from the root service.
     */
    private ServiceInfo buildMemberServiceInfo(DrafterWhiteTreeData treeData, ServiceInfo rootServiceInfo) throws ServiceException {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setProperties(JsonUtil.getMapperWithNull().convertValue(treeData.getProperties(), JsonNode.class));
        serviceInfo.setId(treeData.getId());
        serviceInfo.setParentServiceId(treeData.getParentId());
        serviceInfo.setRootServiceId(rootServiceInfo.getId());
        serviceInfo.setIntentProvisonState(rootServiceInfo.getIntentProvisonState());
        serviceInfo.setImplID(UUIDUtils.createUuid());
        // 设置部分信息
        serviceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());
        serviceInfo.setConsistentState(ConsistentStateEnum.UNKNOWN.getName());
        serviceInfo.setPendingState(PendingStateEnum.FALSE.getName());
        serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.setUpdateTime(null);
        // The user comes from the thread-global HttpContext, not from startDraft's context. The
        // creator is only filled when the tree properties gave none and a user name can be
        // extracted.
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        if (StringUtils.isEmpty(serviceInfo.getCreator()) && null != context) {
            String currUserName = HttpRequestParser.extractUserName(context);
            if (StringUtils.isNotEmpty(currUserName)) {
                serviceInfo.modifyProperties("creator", currUserName);
            }
        }
        serviceInfo.modifyProperties("nodeType", treeData.getTypename());
        serviceInfo.modifyProperties("roleName", treeData.getNickname());
        serviceInfo.modifyProperties("primaryKey", (String) treeData.getPrimaryKey());

        WhiteServiceInfoBaseBuilder.setServiceNameIfAbsent(treeData, serviceInfo);
        // The tree node's package name must be valid before it is split into service type and
        // version.
        ServiceTypeParser.checkValid(treeData.getPackageName());
        serviceInfo.setServiceType(PkgNameVer.separateType(treeData.getPackageName()));
        serviceInfo.setServiceTypeVersion(PkgNameVer.separateVersion(treeData.getPackageName()));

        RequestInfo rootRequestInfo = rootServiceInfo.getRequestInfo();
        ReqBasicInfo reqBasicInfo;
        // The member request is always a CREATE with no request id passed. It inherits comment,
        // auto-rollback and timeout from the root request.
        reqBasicInfo = new ReqBasicInfo(
                ActionType.CREATE,
                null,
                rootRequestInfo.getReqComment(),
                rootRequestInfo.getIsAutoRollback(),
                rootRequestInfo.getReqTimeout());

        RequestInfo requestInfo = commonHandler.makeRequestInfo(context, serviceInfo, reqBasicInfo, rootRequestInfo.getCustomizedParam());
        // Linking to the root request id makes the member request a child of the root request.
        requestInfo.setParentID(rootRequestInfo.getId());
        serviceInfo.setRequestInfo(requestInfo);
        return serviceInfo;
    }

    private ServiceReqPara convertToReqPara(String serviceID, SyncDraftingRequest draftingReq) throws ServiceException {
        // A bad UUID is reported as a format error on serviceID instead of the underlying
        // ServiceException.
        try {
            UUIDUtils.checkUuid(serviceID);
        } catch (ServiceException e) {
            LOGGER.error("invalid uuid", e);
            throw new InnerServiceException(ExceptionErrorCode.REQUESTPARAM_FORMAT_ERROR, new String[]{"serviceID"});
        }
        if (null == draftingReq) {
            LOGGER.error("null draftingReq.");
            throw new InnerServiceException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, new String[]{"draftingReq"});
        }

        ServiceReqPara serviceReqPara = new ServiceReqPara();
        // Each drafting call gets a fresh request id, and the intent state is fixed to DESIGNED.
        serviceReqPara.setRequestID(UUIDUtils.createUuid());
        serviceReqPara.setProperties(draftingReq.getProperties());
        serviceReqPara.setCustomizedParam(draftingReq.getCustomizedParam());
        serviceReqPara.setIntentProvisonState(ProvisionStateEnum.DESIGNED.getName());
        // The id is lower-cased with Locale.ROOT so that casing does not depend on the server's
        // locale.
        new ServiceReqParaWrapper(serviceReqPara).modifyProperties("id",
                serviceID.toLowerCase(Locale.ROOT));
        return serviceReqPara;
    }

    private boolean isServiceNotExist(ServiceInfo serviceInfo) {
        // A service in the recycle bin counts as nonexistent, the same as null.
        return serviceInfo == null || serviceInfo.isInRecycle();
    }
}
