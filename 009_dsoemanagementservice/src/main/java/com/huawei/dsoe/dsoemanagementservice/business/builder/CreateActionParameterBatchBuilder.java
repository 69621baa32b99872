/*
 * Turns a drafted white tree into a matching tree of create action parameters, one per node, under
 * the settings of a root action parameter. The constructor reads the root's current service once,
 * and every node's ServiceInfo takes that service's ID as root ID, along with its intended
 * provision state, category and request info. build walks the tree depth first:
 * makeBatchActionParameter makes a node's parameter through makeOneActionParameter and
 * makeServiceInfo, then recurses into the members and attaches their parameters in list order. The
 * finished tree is paired with the result of DeepCopyOperator.copy on the root request info.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * BatchWhiteActionParameter构造类
 */
public class CreateActionParameterBatchBuilder extends WhiteServiceInfoBaseBuilder
{
    /**
     * Source of the tree and of the flags that each node inherits; it also picks the parameter
     * class, since an UpgradeActionParameter root makes every node an UpgradeActionParameter.
     */
    private final WhiteActionParameter rootActionParameter;

    private final String rootServiceID;
    private final String intentProvisionState;
    private final String category;

    /**
     * Request of the root service; every node's request takes its comment, auto-rollback, timeout
     * and customized parameters from it and uses its ID as the parent ID.
     */
    private final RequestInfo batchRequestInfo;

    private final ServiceResourceValidator resourceValidator;

    /**
     * Reads the root's current service once, so the root needs a data parameter with a current
     * service, and later steps call methods on that service's request info.
     */
    public CreateActionParameterBatchBuilder(WhiteActionParameter rootActionParameter)
    {
        this.rootActionParameter = rootActionParameter;
        rootServiceID = rootActionParameter.getDataParameter().getCurrService().getId();
        intentProvisionState = rootActionParameter.getDataParameter().getCurrService().getIntentProvisonState();
        batchRequestInfo = rootActionParameter.getDataParameter().getCurrService().getRequestInfo();
        category = rootActionParameter.getDataParameter().getCurrService().getCategory();
        resourceValidator = SpringContextUtil.getBean(ServiceResourceValidator.class);
    }

    public BatchWhiteActionParameter build() throws ServiceException
    {
        DrafterWhiteTreeData whiteTreeData = rootActionParameter.getWhiteTreeData();

        // The returned batch parameter carries this copy, while the node requests are built from
        // the uncopied batchRequestInfo fields.
        RequestInfo newBatchRequestInfo = DeepCopyOperator.copy(batchRequestInfo);
        WhiteActionParameter actionParameter = makeBatchActionParameter(whiteTreeData);
        return new BatchWhiteActionParameter(actionParameter, newBatchRequestInfo);
    }

    /**
     * Recursion ends at nodes whose member list is null or empty, and such a node yields a single
     * parameter with no children.
     */
    public WhiteActionParameter makeBatchActionParameter(DrafterWhiteTreeData whiteTreeData)
        throws ServiceException
    {
        WhiteActionParameter actionParameter = makeOneActionParameter(whiteTreeData);
        if (CollectionUtils.isNotEmpty(whiteTreeData.getMembers()))
        {
            for (DrafterWhiteTreeData memberTreeData : whiteTreeData.getMembers())
            {
                // Only members get genUUIDByPrimaryKey, and they get it before their own subtree
                // is built; the root node is never passed to it.
                genUUIDByPrimaryKey(memberTreeData);
                WhiteActionParameter memberActionParameter = makeBatchActionParameter(memberTreeData);
                actionParameter.addActionParameter(memberActionParameter);
            }
        }
        return actionParameter;
    }

    /**
     * Non-upgrade nodes go through checkExistedService and take the root's async flag, while
     * upgrade nodes skip both. Every node copies the root's lower-service provisioning and
     * save-once flags and keeps its own tree node.
     */
    public WhiteActionParameter makeOneActionParameter(DrafterWhiteTreeData whiteTreeData)
        throws ServiceException
    {
        ServiceInfo serviceInfo = makeServiceInfo(whiteTreeData);
        WhiteActionParameter actionParameter;
        if (rootActionParameter instanceof UpgradeActionParameter)
        {
            actionParameter = new UpgradeActionParameter(null, serviceInfo, ActionType.CREATE);
        }
        else
        {
            resourceValidator.checkExistedService(serviceInfo.getId());
            actionParameter = new WhiteActionParameter(null, serviceInfo, ActionType.CREATE);
            actionParameter.setAsyncExecute(rootActionParameter.isAsyncExecute());
        }

        actionParameter.setProvisionLowerService(rootActionParameter.isProvisionLowerService());
        actionParameter.setSaveDBOnce(rootActionParameter.isSaveDBOnce());
        actionParameter.setWhiteTreeData(whiteTreeData);
        return actionParameter;
    }

    public ServiceInfo makeServiceInfo(DrafterWhiteTreeData treeData) throws ServiceException
    {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setProperties(JsonUtil.getMapperWithNull()
            .convertValue(treeData.getProperties(), JsonNode.class));
        serviceInfo.setId(treeData.getId());
        serviceInfo.setParentServiceId(treeData.getParentId());
        serviceInfo.setRootServiceId(rootServiceID);

        // A new service starts in INIT with an unknown consistent state, not pending, a fresh impl
        // UUID, the current time as its create time and no update time; its intended state is the
        // root's.
        serviceInfo.setIntentProvisonState(intentProvisionState);
        serviceInfo.setImplID(UUIDUtils.createUuid());
        serviceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());
        serviceInfo.setConsistentState(ConsistentStateEnum.UNKNOWN.getName());
        serviceInfo.setPendingState(PendingStateEnum.FALSE.getName());
        serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        serviceInfo.setUpdateTime(null);

        // If this thread has no global HTTP context, or the user name extracted from it is empty,
        // no creator property is set.
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();

        // 未设置creator时取当前用户名
        if (StringUtils.isEmpty(serviceInfo.getCreator()) && null != context)
        {
            String currUserName = HttpRequestParser.extractUserName(context);

            if (StringUtils.isNotEmpty(currUserName))
            {
                serviceInfo.modifyProperties("creator", currUserName);
            }
        }

        serviceInfo.modifyProperties("nodeType", treeData.getTypename());
        if (treeData.getNickname() != null)
        {
            serviceInfo.modifyProperties("roleName", treeData.getNickname());
        }

        // The cast requires a String primary key; any other type throws ClassCastException here.
        if (treeData.getPrimaryKey() != null)
        {
            serviceInfo.modifyProperties("primaryKey",
                (String)treeData.getPrimaryKey());
        }

        setServiceNameIfAbsent(treeData, serviceInfo);

        // The package name is validated before separateType and separateVersion split it into the
        // service type and its version.
        ServiceTypeParser.checkValid(treeData.getPackageName());
        serviceInfo.setServiceType(PkgNameVer.separateType(treeData.getPackageName()));
        serviceInfo.setServiceTypeVersion(PkgNameVer.separateVersion(treeData.getPackageName()));
        serviceInfo.modifyProperties("category", category);
        
        // Every node's request is a CREATE whose comment, auto-rollback and timeout come from the
        // batch request, not from the node.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.CREATE,
            null,
            batchRequestInfo.getReqComment(),
            batchRequestInfo.getIsAutoRollback(),
            batchRequestInfo.getReqTimeout());

        RequestInfo requestInfo = makeRequestInfo(context, serviceInfo, reqBasicInfo,
            batchRequestInfo.getCustomizedParam());

        // The upgrade mode is read from the root's current service again here, not from the
        // request info captured in the constructor.
        requestInfo
            .setVersionUpgradeMode(rootActionParameter
                .getDataParameter().getCurrService().getRequestInfo().getVersionUpgradeMode());

        // Each node's request records the batch request's ID as its parent, so all nodes in one
        // build share that parent.
        requestInfo.setParentID(batchRequestInfo.getId());

        serviceInfo.setRequestInfo(requestInfo);

        return serviceInfo;
    }
}
