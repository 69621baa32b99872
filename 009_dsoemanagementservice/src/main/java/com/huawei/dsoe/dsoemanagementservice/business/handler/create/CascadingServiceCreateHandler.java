/*
 * Creates a target service inside a container, together with the member services it references, as
 * one batch request. createService fills a CascadingActionParameter, splits off a batch request
 * and passes both to the inherited process. processAction runs three steps in order. buildRef
 * drafts the referenced members and the target's implementation, unCommit writes the batch
 * request, the services and the implementation records to the uncommitted store, and the parameter
 * then goes to CascadingCreateExecutor.asyncExecute. Each member request and the target's request
 * become children of the batch request.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.create;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.cascade.CascadingDrafterData;
import com.huawei.dsoe.drafting.impl.service.CascadingDraftService;
import com.huawei.dsoe.dsoemanagementservice.business.builder.CreateActionParameterCascaBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.executor.cascading.CascadingCreateExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractCascadingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForDraftingDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.netmatrix.unicbb.util.json.JsonNodeUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * @Description 级联创建
 */
@Service
public class CascadingServiceCreateHandler extends AbstractCascadingHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingServiceCreateHandler.class);

    @Autowired
    @Lazy
    private UnionDao unionDao;

    /**
     * This is the store for services not yet committed; lookups and replacements of earlier
     * uncommitted entries go through it.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao uncommittedDao;

    @Autowired
    private BoxForDraftingDaoImpl boxForDraftingDao;

    @Resource
    private CascadingCreateExecutor cascadingCreateExecutor;

    @Resource
    private RequestDao requestDao;

    @Resource
    private ImplDao implDao;

    /**
     * 级联创建,创建多个服务
     * 
     * @param serviceInfo      ServiceInfo
     * @param containerId      String
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID createService(ServiceInfo serviceInfo, String containerId) throws ServiceException {
        // The container id serves as the root service id, and updateTargetActionParam later also
        // sets it as the target's parent service id.
        serviceInfo.setRootServiceId(containerId);
        final CascadingActionParameter actionParameter = new CascadingActionParameter(null,
            serviceInfo,
            ActionType.CREATE);
        actionParameter.getDataParameter().setContainerId(containerId);
        // Both states are read from the incoming strings here, before updateTargetActionParam
        // overwrites the service's provision state with DESIGNED, so the parameter keeps the
        // requested state.
        actionParameter.setIntentProvisionState(ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState()));
        actionParameter.setProvisionState(ProvisionStateEnum.fromName(serviceInfo.getProvisonState()));
        // This must run before process, because it sets up the batch request that buildRef links
        // members into and unCommit saves.
        buildBatchRequest(actionParameter);

        return process(actionParameter);
    }

    @Override
    protected void processAction(CascadingActionParameter actionParameter) throws ServiceException {
        // The order matters: unCommit reads the member list and the ImplResult that buildRef sets,
        // and the asynchronous step is reached only after the uncommitted rows are written.
        buildRef(actionParameter);
        unCommit(actionParameter);
        cascadingCreateExecutor.asyncExecute(actionParameter, new ThreadContextTransfer());
    }

    /**
     * 编排生成引用的成员服务，最后一个编排结果对应目标服务
     * 
     * @param targetParameter 目标服务参数
     * @throws ServiceException ServiceException
     */
    private void buildRef(CascadingActionParameter targetParameter) throws ServiceException {
        final ServiceInfo currService = targetParameter.getDataParameter().getCurrService();
        final String nodeType = currService.getNodeType();
        final JsonNode properties = currService.getProperties();
        String id = currService.getId();
        String packageName = ServiceTypeParser.buildPackageName(currService);
        // The properties are parsed into a map for the drafter, and the package name from
        // ServiceTypeParser, the container id, the node type and the service id say what to draft.
        CascadingDrafterData drafterData = new CascadingDrafterData(packageName, targetParameter.getDataParameter()
            .getContainerId(), nodeType, null, id,
            (Map<String, Object>)JsonNodeUtil.parseJsonNode(properties, new TypeReference<Map<String, Object>>() {
            }));
        CascadingDraftService drafter = new CascadingDraftService(drafterData, boxForDraftingDao);
        // The drafted list holds the referenced members first and the target last. It must not be
        // empty, because its last entry is read unconditionally.
        List<MemberServiceDrafterRet> serviceDrafterRets = drafter.drafting();

        CreateActionParameterCascaBuilder builder = new CreateActionParameterCascaBuilder(targetParameter);
        // For example, with three results, entries 0 and 1 become member parameters and entry 2
        // updates the target, so the batch request gains member 0, member 1 and then the target,
        // in that order.
        for (int i = 0; i < serviceDrafterRets.size() - 1; i++) {
            MemberServiceDrafterRet serviceDrafterRet = serviceDrafterRets.get(i);
            CascadingActionParameter refParameter = builder.makeOneActionParameter(serviceDrafterRet,
                targetParameter.getDataParameter().getContainerId());
            targetParameter.getMemberActionParameterList().add(refParameter);
            setMemberRequest(targetParameter.getBatchRequestInfo(), refParameter.getDataParameter().
                getCurrService().getRequestInfo());
        }
        MemberServiceDrafterRet targetDrafterRet = serviceDrafterRets.get(serviceDrafterRets.size() - 1);
        updateTargetActionParam(targetDrafterRet, targetParameter, builder);

    }

    /**
     * 未提交时数据库操作
     *
     * @param actionParameter CascadingActionParameter
     * @throws ServiceException ServiceException
     */
    protected void unCommit(CascadingActionParameter actionParameter) throws ServiceException {
        // The batch request is saved first, then the target service and its implementation, then
        // each member's service and implementation.
        requestDao.addMo(actionParameter.getBatchRequestInfo());

        // 保存目标服务及成员服务
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        addOrUpdateMemberServiceInfo(serviceInfo);

        // The target's implementation comes from the ImplResult set in updateTargetActionParam,
        // whereas each member carries its own as current implementation info.
        implDao.addMo(actionParameter.getDataParameter().getImplResult().getImplInfo());
        // With no members, only the batch request, the target service and its implementation are
        // written.
        if (CollectionUtils.isNotEmpty(actionParameter.getMemberActionParameterList())) {
            final List<CascadingActionParameter> actionParameters = actionParameter.getMemberActionParameterList();
            for (CascadingActionParameter member : actionParameters) {
                ServiceInfo currService = member.getDataParameter().getCurrService();
                addOrUpdateMemberServiceInfo(currService);
                implDao.addMo(member.getDataParameter().getCurrImplInfo());
            }
        }
    }

    /**
     * An existing entry is replaced rather than duplicated: an uncommitted service already stored
     * under the same id is removed, with its implementation and request, before the new one is
     * added.
     */
    private void addOrUpdateMemberServiceInfo(ServiceInfo uncommittedService) throws ServiceException {
        ServiceInfo existedUnCmtService = uncommittedDao.getMoById(uncommittedService.getId());
        if (Objects.nonNull(existedUnCmtService)) {
            LOGGER.info("delete exist uncommitted service:{}", LogHelper.log(existedUnCmtService));
            implDao.delMoById(existedUnCmtService.getImplID());
            uncommittedDao.delMoAndRequest(existedUnCmtService);
        }
        LOGGER.info("db addService add service:{}", LogHelper.log(uncommittedService));
        // The service is added without its request, and unionDao then adds or updates that request
        // separately.
        uncommittedDao.addMoNoRequest(uncommittedService);
        unionDao.addOrUpdateRequest(uncommittedService);
    }

    private void buildBatchRequest(CascadingActionParameter targetParameter) {
        ServiceInfo currService = targetParameter.getDataParameter().getCurrService();
        // The copy is taken before the target's request gets a fresh UUID. As long as it is a
        // separate object, the batch request keeps the incoming request id, while the target's own
        // request gets a new id and later becomes a child of the batch.
        RequestInfo batchRequestInfo = DeepCopyOperator.copy(currService.getRequestInfo());
        currService.getRequestInfo().setId(UUIDUtils.createUuid());
        targetParameter.setBatchRequestInfo(batchRequestInfo);
    }

    /**
     * 更新目标actionParam
     *
     * @param drafterRet MemberServiceDrafterRet
     * @param targetParameter CascadingActionParameter
     * @param builder 目标builder，处理impl
     */
    private void updateTargetActionParam(MemberServiceDrafterRet drafterRet, CascadingActionParameter targetParameter,
            CreateActionParameterCascaBuilder builder) {

        // The role name, the primary key (cast to String) and the implementation all come from the
        // last drafting entry.
        ServiceInfo currService = targetParameter.getDataParameter().getCurrService();
        currService.setRoleName(drafterRet.getNickName());
        currService.setPrimaryKey((String)drafterRet.getPrimaryKey());
        currService.setParentServiceId(targetParameter.getDataParameter().getContainerId());
        // The provision state is reset to DESIGNED on the service only; the action parameter keeps
        // the state set in createService.
        currService.setProvisonState(ProvisionStateEnum.DESIGNED.getName());
        ImplResult implResult = builder.buildImplResult(drafterRet, targetParameter.getDataParameter()
            .getContainerId(), currService);
        targetParameter.getDataParameter().setImplResult(implResult);
        setMemberRequest(targetParameter.getBatchRequestInfo(), currService.getRequestInfo());
    }

    private void setMemberRequest(RequestInfo batchRequest, RequestInfo memberRequest) {
        memberRequest.setParentID(batchRequest.getId());
        batchRequest.getMemberRequests().add(memberRequest.getId());
    }

}
