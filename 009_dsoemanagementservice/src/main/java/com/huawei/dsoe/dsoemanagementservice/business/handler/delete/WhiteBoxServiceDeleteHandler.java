/*
 * Deletes a white-box service instance identified by its ID, or retries a deletion that already
 * reached the TERMINATED intent state. deleteService checks that the record exists, tags the
 * thread's log context with the service type and raises the instance's serviceTypeVersion through
 * the catalog before choosing a path. A TERMINATED instance is retried in one of two ways: through
 * DeleteServiceHandler when it has no parent request, or through the batch retry handler when it
 * does. Any other instance gets a DELETE action parameter, which is passed to WhiteBoxOperator
 * together with this handler. The overrides below supply that run's parameter building, root and
 * member pre-hooks, and database commit and uncommit.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.delete;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.WhiteBoxRequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class WhiteBoxServiceDeleteHandler extends AbstractWhiteServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteServiceHandler.class);

    /**
     * Key under which the service type is placed in the log4j ThreadContext, so log events of this
     * thread can be told apart by service type.
     */
    private static final String ROUTINGKEY = "ROUTINGKEY";

    @Autowired
    @Lazy
    private DeleteServiceInfoBuilder serviceInfoBuilder;

    @Autowired
    private WhiteBoxOperator operator;

    @Autowired
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;

    @Autowired
    @Lazy
    private DeleteServiceHandler deleteServiceHandler;

    @Autowired
    @Lazy
    private WhiteBoxRequestRetryHandler whiteBoxRequestRetryHandler;

    @Autowired
    @Lazy
    private RequestDao requestDao;

    /**
     * Committer bean looked up by name; commit and unCommit below only delegate to it.
     */
    @Resource(name= "DeleteWhiteBoxServiceDBCommitter")
    private DeleteWhiteBoxServiceDBCommitter dbCommitter;

    /**
     * Returns null when no record exists for serviceID; in this method the lock on serviceID is
     * released only on that not-found path.
     */
    public CUDRspID deleteService(HttpContext context, String serviceID, String customizedParam, String toRecycleBin) throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnServiceWithoutException(serviceID);
        if (serviceInfo == null) {
            // 数据库中不存在serviceID所对应的业务记录，不需要做删除操作
            LOGGER.warn("{} does not exist, no need to delete.", LogHelper.log(serviceID, ""));
            lockOperator.unLock(serviceID);
            return null;
        }

        ThreadContext.put(ROUTINGKEY, serviceInfo.getServiceType());
        LogHelper.log(LOGGER, "deleteService", serviceInfo);

        // The version is overwritten in memory before the branch, so the retry paths and the fresh
        // delete all see the value returned by upgradeZVersion.
        String maxVersion = CatalogServiceAdapter
                .upgradeZVersion((serviceInfo.getServiceType()), serviceInfo.getServiceTypeVersion());
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);

        // A null or empty customizedParam yields a null node instead of a parse attempt; anything
        // else must be valid JSON for JsonUtil.toJsonNode.
        JsonNode customizedParamNode =
                StringUtils.isEmpty(customizedParam) ? null : JsonUtil.toJsonNode(customizedParam);

        // 对于已处于TERMINATED状态的实例，走重试删除流程
        if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            RequestInfo rootRequest = serviceInfo.getRequestInfo();
            String parentRequestId = rootRequest.getParentID();
            // A null or empty parent ID sends the instance to the single-service retry in
            // DeleteServiceHandler, which is not given the toRecycleBin value.
            if (StringUtils.isEmpty(parentRequestId)) {
                return deleteServiceHandler.retry(context, serviceInfo, customizedParamNode);
            }

            // The parent request is loaded from the database; if it is missing, the call fails
            // with REQUEST_NOT_EXIST and status 404 instead of retrying.
            RequestInfo requestInfo = requestDao.getMoById(parentRequestId);
            if (requestInfo == null) {
                LOGGER.error("BatchRequest does not exist, can't do retry delete operation.");
                throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, 404, new String[0]);
            }

            // The toRecycleBin and customized values from this call are written onto the loaded
            // parent request, so the batch retry uses them rather than whatever the stored request
            // held.
            requestInfo.setToRecycleBin(toRecycleBin);
            requestInfo.setCustomizedParam(customizedParamNode);
            return whiteBoxRequestRetryHandler.deleteRetryRequest(serviceInfo, requestInfo);
        } else {
            return delete(serviceInfo, customizedParamNode, toRecycleBin);
        }
    }


    /**
     * The builder derives the target ServiceInfo, which is paired with the current one in a DELETE
     * parameter; that parameter becomes the root of a batch whose second argument is null.
     */
    private CUDRspID delete(ServiceInfo serviceInfo, JsonNode customizedParam, String toRecycleBin) throws ServiceException {
        ServiceInfo newServiceInfo = makeServiceInfo(serviceInfo, customizedParam, toRecycleBin);
        WhiteActionParameter actionParameter = new WhiteActionParameter(serviceInfo, newServiceInfo, ActionType.DELETE);
        BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(actionParameter, null);
        return operator.execute(this, batchWhiteActionParameter);
    }

    /**
     * Protected so that a subclass can change how the delete target is built; here it only
     * forwards to DeleteServiceInfoBuilder.
     */
    protected ServiceInfo makeServiceInfo(ServiceInfo serviceInfo, JsonNode customizedParam, String toRecycleBin) throws ServiceException {
        return serviceInfoBuilder.build(serviceInfo, customizedParam, toRecycleBin);
    }

    @Override
    public void initActionParameter(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // The builder is created from the batch's root parameter and then fills the same batch
        // object.
        new DeleteActionParameterBatchBuilder(batchParameter.getRootParameter()).build(batchParameter);
    }

    @Override
    public void executePreHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        // For the root, the current service serves as both the request source and the old info,
        // and the new info is null for a delete.
        HookPluginParam pluginParam = new HookPluginParam(actionParameter.getRootParameter());
        ServiceInfo currService = actionParameter.getRootParameter().getDataParameter().getCurrService();
        pluginParam.setHttpContext(HttpContextThreadLocalUtil.getGlobalHttpContext())
            .setRequestInfo(currService.getRequestInfo())
            .setOldServiceInfo(currService)
            .setNewServiceInfo(null)
            .setActionType(actionParameter.getRootParameter().getActionType().getName());
        // preRequest runs before preCUDService; an exception from either stops the hook sequence
        // here.
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDService(pluginParam);
    }

    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }

    @Override
    public void separateTree(BatchWhiteActionParameter actionParameter) throws ServiceException {
    }

    @Override
    public void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException {
        executePreMemberHook(actionParameter.getRootParameter());
    }

    /**
     * Depth-first walk: each member gets its hooks before its own members, so a root with members
     * A (child A1) and B visits A, A1, B. The root itself is not visited here, and each member
     * list must be non-null.
     */
    private void executePreMemberHook(WhiteActionParameter actionParameter) throws ServiceException {
        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        for (WhiteActionParameter parameter : memberActionParameterList) {
            executeOne(parameter);
            executePreMemberHook(parameter);
        }
    }

    /**
     * Same parameter setup as executePreHook, but for one member, and it ends with
     * preCUDMemberService instead of preCUDService.
     */
    private void executeOne(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo currService = actionParameter.getDataParameter().getCurrService();
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(HttpContextThreadLocalUtil.getGlobalHttpContext())
            .setRequestInfo(currService.getRequestInfo())
            .setOldServiceInfo(currService)
            .setNewServiceInfo(null)
            .setActionType(actionParameter.getActionType().getName());
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDMemberService(pluginParam);
    }
}
