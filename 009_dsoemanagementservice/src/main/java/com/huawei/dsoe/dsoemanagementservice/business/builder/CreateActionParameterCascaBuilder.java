/*
 * Creates the action parameter for one member service drafted inside a container, reusing the
 * settings of a target cascading parameter. The constructor captures the target, its current
 * service and its batch request info. makeOneActionParameter builds the ServiceInfo with
 * makeServiceInfo, runs checkExistedService on its ID and wraps it in a CREATE parameter. It then
 * attaches an ImplResult that is already marked finished and sets the state enums and the batch
 * request. The member starts DESIGNED and takes its intended state, category and upgrade mode from
 * the target service.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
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
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.apache.commons.lang.StringUtils;

/**
 * CascadingActionParameter构造类
 */
public class CreateActionParameterCascaBuilder extends WhiteServiceInfoBaseBuilder
{
    private final CascadingActionParameter targetParameter;

    private final ServiceInfo targetService;

    /**
     * Batch request of the target; every member request takes its comment, auto-rollback, timeout
     * and customized parameters from it and records its ID as the parent.
     */
    private final RequestInfo batchRequestInfo;

    private final ServiceResourceValidator resourceValidator;

    /**
     * All fields are read once here, so the target must already hold its current service and its
     * batch request info.
     */
    public CreateActionParameterCascaBuilder(CascadingActionParameter targetParameter)
    {
        this.targetParameter = targetParameter;
        targetService = targetParameter.getDataParameter().getCurrService();
        batchRequestInfo = targetParameter.getBatchRequestInfo();

        resourceValidator = SpringContextUtil.getBean(ServiceResourceValidator.class);
    }

    // 为一个下属服务构造创建动作参数
    public CascadingActionParameter makeOneActionParameter(MemberServiceDrafterRet memberServiceDrafterRet, String containerId)
        throws ServiceException
    {
        ServiceInfo serviceInfo = makeServiceInfo(memberServiceDrafterRet);
        resourceValidator.checkExistedService(serviceInfo.getId());
        CascadingActionParameter parameter = new CascadingActionParameter(null, serviceInfo, ActionType.CREATE);

        // The containerId argument is used for this data parameter and for the impl info, while
        // makeServiceInfo takes the parent and root IDs from the target's container ID.
        parameter.getDataParameter().setContainerId(containerId);

        ImplResult implResult = buildImplResult(memberServiceDrafterRet, containerId, serviceInfo);
        parameter.getDataParameter().setImplResult(implResult);
        parameter.getDataParameter().setCurrImplInfo(implResult.getImplInfo());

        // Both states are converted back from the names that makeServiceInfo just wrote, so the
        // parameter starts DESIGNED with the target's intended state.
        parameter.setProvisionState(ProvisionStateEnum.fromName(serviceInfo.getProvisonState()));
        parameter.setIntentProvisionState(ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState()));

        parameter.setBatchRequestInfo(batchRequestInfo);

        return parameter;
    }

    /**
     * The impl result is created already finished, at progress 100, with the drafted
     * implementation attached; its impl info links the member's service ID and uses the container
     * as the root.
     */
    public ImplResult buildImplResult(MemberServiceDrafterRet memberServiceDrafterRet, String containerId,
        ServiceInfo serviceInfo)
    {
        ImplInfo implInfo = new ImplInfo();
        implInfo.setDraftingImpl(memberServiceDrafterRet.getImpl());
        implInfo.setId(memberServiceDrafterRet.getId());
        implInfo.setId(serviceInfo.getImplID());
        implInfo.setServiceID(memberServiceDrafterRet.getId());
        implInfo.setRootServiceID(containerId);

        ImplResult implResult = new ImplResult();
        implResult.setImplInfo(implInfo);
        implResult.setIsFinished(Boolean.TRUE.toString());
        implResult.setProgress(100);
        implResult.setProgressInfo("finish");
        return implResult;
    }

    /**
     * Properties start from the drafter's inputs, and the role name and primary key are set both
     * as fields and, when non-null, as properties below.
     */
    public ServiceInfo makeServiceInfo(MemberServiceDrafterRet treeData) throws ServiceException
    {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setProperties(JsonUtil.getMapperWithNull()
            .convertValue(treeData.getInputs(), JsonNode.class));
        serviceInfo.setId(treeData.getId());
        // Parent and root are the same container ID, so the member is placed directly under that
        // container.
        serviceInfo.setParentServiceId(targetParameter.getDataParameter().getContainerId());
        serviceInfo.setRootServiceId(targetParameter.getDataParameter().getContainerId());

        serviceInfo.setRoleName(treeData.getNickName());
        // The primary key must be a String or null; any other type throws ClassCastException.
        serviceInfo.setPrimaryKey((String)treeData.getPrimaryKey());

        // 意图状态沿用目标服务，当前状态置为DESIGNED
        serviceInfo.setIntentProvisonState(targetService.getIntentProvisonState());
        // buildImplResult reads this fresh UUID back from serviceInfo.
        serviceInfo.setImplID(UUIDUtils.createUuid());
        serviceInfo.setProvisonState(ProvisionStateEnum.DESIGNED.getName());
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

        serviceInfo.modifyProperties("nodeType", treeData.getType());
        if (treeData.getNickName() != null)
        {
            serviceInfo.modifyProperties("roleName", treeData.getNickName());
        }

        if (treeData.getPrimaryKey() != null)
        {
            serviceInfo.modifyProperties("primaryKey",
                (String)treeData.getPrimaryKey());
        }

        // The service name is always the drafted member's ID.
        serviceInfo.setName(treeData.getId());

        // The package name is validated before it is split into the service type and its version.
        ServiceTypeParser.checkValid(treeData.getPackageName());
        serviceInfo.setServiceType(PkgNameVer.separateType(treeData.getPackageName()));
        serviceInfo.setServiceTypeVersion(PkgNameVer.separateVersion(treeData.getPackageName()));
        serviceInfo.modifyProperties("category", targetService.getCategory());

        // The member request is a CREATE whose comment, auto-rollback and timeout come from the
        // batch request.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.CREATE,
            null,
            batchRequestInfo.getReqComment(),
            batchRequestInfo.getIsAutoRollback(),
            batchRequestInfo.getReqTimeout());

        RequestInfo requestInfo = makeRequestInfo(context, serviceInfo, reqBasicInfo,
            batchRequestInfo.getCustomizedParam());

        // The upgrade mode follows the target service's own request info, which must be non-null
        // here.
        requestInfo
            .setVersionUpgradeMode(targetService
                .getRequestInfo().getVersionUpgradeMode());

        requestInfo.setParentID(batchRequestInfo.getId());

        serviceInfo.setRequestInfo(requestInfo);

        return serviceInfo;
    }
}
