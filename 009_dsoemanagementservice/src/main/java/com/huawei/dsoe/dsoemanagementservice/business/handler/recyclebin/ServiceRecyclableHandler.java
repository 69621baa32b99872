/*
 * Lists services held in the recycle bin and recreates a deleted service as a new service record.
 * The listing path builds filter parameters from the caller's user info and query, validates them,
 * reads recycled services through ServiceDao, processes intent data for privacy, and runs a
 * per-package query extension on each item. The recovery path deep-copies the old service into a
 * new record with a fresh create time, provisioning states, creator, request info and impl ID. It
 * then runs the plugin pre-request and pre-CUD hooks and passes a CREATE ActionParameter plus this
 * handler to BlackBoxOperator. The overridden initActionParameter, commit and unCommit supply
 * request initialisation and delegate database commit and rollback to
 * ServiceRecyclableDBCommitter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.recyclebin;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.ServiceRecyclableDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.QueryParamValidator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 回收站服务查询与恢复
 */
@Component
@Lazy
public class ServiceRecyclableHandler extends AbstractServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRecyclableHandler.class);

    private static final String FULFILLMENT = "fulfillment";
    private static final String SOFT_DELETE = "softDelete";
    /**
     * Customized parameter given to the recovered request when the old request carried
     * fulfillment.softDelete set to true; its outer key matches FULFILLMENT.
     */
    private static final String FULFILLMENT_SOFT_CREATE_TRUE = "{\"fulfillment\":{\"softCreate\":true}}";

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Autowired
    private BlackBoxOperator operator;

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource
    @Lazy
    private ServiceHookInvoker serviceHookInvoker;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource(name = "ServiceRecyclableDBCommitter")
    private ServiceRecyclableDBCommitter dbCommitter;

    @Resource
    @Lazy
    private QueryParamValidator paramValidator;

    /**
     * The filter is validated before any query runs, so a bad filter throws before the DAO is
     * reached.
     */
    public BatchQueryResult<ServiceInfo> getRecycleServiceList(HttpContext context, BasicFilterParam basicFilterParam,
        String filter) throws ServiceException {
        // 构造过滤器参数
        UserInfoParam userInfoParam = HttpRequestParser.extractUserInfoParam(context);
        FilterParams filterParams = queryParamHandler.buildRecycleFilterParams(basicFilterParam, filter, userInfoParam);
        // 过滤器参数校验
        paramValidator.validate(filterParams.getFilters());
        BatchQueryResult<ServiceInfo> result = this.getServiceListV2(context, filterParams);
        // Privacy processing runs before the extensions, so each extension receives the already
        // processed intent.
        ServiceInfoPrivacyProtector.processServiceIntent(result.getData());

        List<ServiceInfo> clearServiceInfos = new ArrayList<>();
        for (ServiceInfo serviceInfo : result.getData()) {
            // 执行查询扩展处理
            String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
            // The extension's return value replaces the item, so the list is rebuilt in the same
            // order rather than modified in place.
            clearServiceInfos.add(ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class));
        }
        result.setData(clearServiceInfos);

        return result;
    }

    public CUDRspID recoverService(HttpContext context, ServiceInfo serviceInfo, RecoverReq recoverReq)
            throws ServiceException {
        // StringUtils.equals is null-safe, so a null or any other policy selects the non-rollback
        // path with the DESIGNED state and a copied impl.
        boolean isIntentRollback = StringUtils.equals(recoverReq.getRecoverPolicy(), "intent-recover");
        // 根据原ServiceInfo对象创建一个新的ServiceInfo
        ServiceInfo recoverServiceInfo = makeRecoverServiceInfo(context, serviceInfo,
                recoverReq, isIntentRollback);

        // The old service is null because recovery is carried out as a CREATE of the copied
        // record.
        ActionParameter actionParam = new ActionParameter(null, recoverServiceInfo, ActionType.CREATE);
        actionParam.getDataParameter().setOperatorInfo(ThreadLocalUtil.getOperationInfo());
        HookPluginParam pluginParam = new HookPluginParam(actionParam);
        // The hooks get the original recycled service as the new service, not the rebuilt copy,
        // while the request info comes from the copy.
        pluginParam.setHttpContext(context).setRequestInfo(recoverServiceInfo.getRequestInfo())
                .setOldServiceInfo(null).setNewServiceInfo(serviceInfo).setActionType(ActionType.RECOVER.getName());
        // Both hooks run before the operator, so an exception from either stops execute from being
        // called.
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDService(pluginParam);
        return operator.execute(this, actionParam);
    }

    /**
     * Builds the record to be created; in the non-rollback path it also writes a copied impl
     * record to the database before returning.
     */
    private ServiceInfo makeRecoverServiceInfo(HttpContext context, ServiceInfo serviceInfo,
                                               RecoverReq recoverReq,
                                               boolean isIntentRollback) throws ServiceException {
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);
        // The copy keeps the old fields except these, so update time is cleared and create time
        // becomes the current time.
        newServiceInfo.setUpdateTime(null);
        newServiceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));

        // 配置意图生命周期状态赋值为provisoned
        newServiceInfo.setIntentProvisonState(ProvisionStateEnum.PROVISIONED.getName());
        // 如果是意图回滚：配置内部状态为init
        // 否则为designed
        newServiceInfo.setProvisonState(isIntentRollback ?
                ProvisionStateEnum.INIT.getName() : ProvisionStateEnum.DESIGNED.getName());
        // 原服务为软删除时，新请求的客户参数中设置softCreate标记
        JsonNode newCustomizedParam = buildCustomizedParam(serviceInfo);

        // With a null context the creator copied from the old service is kept, and an empty user
        // name also leaves it unchanged.
        if (null != context) {
            // the recovering user becomes the creator of the recovered service
            String currUserName = HttpRequestParser.extractUserName(context);
            if (StringUtils.isNotEmpty(currUserName)) {
                newServiceInfo.modifyProperties("creator", currUserName);
            }
        }
        // 恢复后的新服务记录修改人为空
        newServiceInfo.modifyProperties("modifier", null);

        // 构造RequestInfo对象
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.CREATE, recoverReq.getRequestID(),
                recoverReq.getReqComment(), recoverReq.getIsAutoRollback(), recoverReq.getReqTimeout());
        // newCustomizedParam is null unless the old request was soft deleted, so most recoveries
        // build request info without customized parameters.
        newServiceInfo.setRequestInfo(commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                newCustomizedParam));

        // 恢复时生成新的impl实例ID
        String newImplID = UUIDUtils.createUuid();
        // The copy always gets a fresh UUID as its impl ID, in both recovery paths.
        newServiceInfo.setImplID(newImplID);

        String implID = serviceInfo.getImplID();
        // Logs the old impl ID, the one that is copied below, not the new one.
        LOGGER.warn("Recover service {} generate Impl {}.", serviceInfo.getId(), implID);

        // 非意图回滚时：复制旧服务的impl作为新实例
        if (!isIntentRollback) {
            // Only the non-rollback path copies the impl; for intent rollback no impl record is
            // written here under the new ID.
            ImplInfo newImplInfo = implDao.getMoById(implID);
            if (null == newImplInfo) {
                LOGGER.error("Recover service: ServiceImpl {} does not exist.", implID);
                // An old impl ID with no stored impl aborts recovery before any hook or operator
                // call.
                throw new InnerServiceException(ExceptionErrorCode.SERVICEIMPL_NOT_EXIST,
                        new String[] {implID});
            }
            // 更新implID，置空fulfillment实例和编排实例
            newImplInfo.setId(newImplID);
            // The fulfillment and workflow instances are cleared so the new impl does not carry
            // the old instance; its other fields stay as copied.
            newImplInfo.setFulfillmentImpl(null);
            newImplInfo.setWorkflowImpl(null);
            // Stored under the new ID, so the old impl record is left unchanged.
            implDao.addMo(newImplInfo);
        }
        return newServiceInfo;
    }

    /**
     * Example: {"fulfillment":{"softDelete":true}} gives {"fulfillment":{"softCreate":true}},
     * while softDelete false, the string "true" (booleanValue is false for non-boolean nodes) or a
     * missing level gives null. The old request info must be non-null.
     */
    private JsonNode buildCustomizedParam(ServiceInfo serviceInfo) {
        JsonNode oldCustomizedParam = serviceInfo.getRequestInfo().getCustomizedParam();
        //如果原始requestInfo中的客户参数不存在则返回null
        if (JsonNodeUtil.isNodeNotExist(oldCustomizedParam)) {
            return null;
        }
        JsonNode fulfillmentNode = oldCustomizedParam.get(FULFILLMENT);
        if (JsonNodeUtil.isNodeNotExist(fulfillmentNode)) {
            return null;
        }
        JsonNode softDeleteNode = fulfillmentNode.get(SOFT_DELETE);
        if (JsonNodeUtil.isNodeNotExist(softDeleteNode)) {
            return null;
        }
        if (softDeleteNode.booleanValue()) {
            return JsonUtil.toJsonNode(FULFILLMENT_SOFT_CREATE_TRUE);
        }
        return null;
    }

    @Override
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException {
        // Marks the new request unfinished at start progress; the finish time is set from time 0
        // until it really finishes.
        actionParameter.getDataParameter().getCurrService().getRequestInfo().setIsFinished(IsFinish.FALSE.getName());
        actionParameter.getDataParameter().getCurrService().getRequestInfo()
                .setReqFiniTime(TimeConverterUtil.timeLongToStr(0L));
        actionParameter.getDataParameter().getCurrService().getRequestInfo()
                .setProgress(RequestProgressEnum.START_PROGRESS.getValue());
    }

    /**
     * Does nothing; recoverService already calls the plugin pre hooks before handing off to the
     * operator.
     */
    @Override
    public void executePreHook(ActionParameter actionParameter) throws ServiceException {

    }

    public BatchQueryResult<ServiceInfo> getServiceListV2(HttpContext context, FilterParams filterParams)
        throws ServiceException {
        // Reads only recycled services; context is not used for the query.
        return serviceDao.getByFilterRecycleService(filterParams);
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        // Rollback and commit both go to the same committer, which receives the ActionParameter
        // built in recoverService.
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }
}
