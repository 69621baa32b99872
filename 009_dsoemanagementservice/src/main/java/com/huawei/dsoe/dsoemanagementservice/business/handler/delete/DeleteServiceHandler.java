/*
 * Handles normal deletion of a service. deleteService loads the service and takes one of three
 * paths. If the service is missing, it answers with only the ID, releases the lock and records a
 * successful operation log. If the intended state is TERMINATED, it hands off to the retry
 * handler. Otherwise it builds the deleted service state, runs the pre-request and pre-CUD hooks,
 * and calls BlackBoxOperator.execute with this handler, whose commit and unCommit forward to the
 * delete DB committer. deleteServiceOnlyDB removes only the stored records and unlocks, with no
 * hooks or operation log. lockOperator and operationLog are inherited.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.delete;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.RequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@org.springframework.context.annotation.Lazy
public class DeleteServiceHandler extends AbstractServiceHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteServiceHandler.class);

    @Lazy
    @Resource
    private ServiceCommonValidator serviceCommonValidator;

    @Lazy
    @Resource
    private DeleteServiceInfoBuilder serviceInfoBuilder;

    @Lazy
    @Resource
    private RequestRetryHandler requestRetryHandler;

    @Lazy
    @Resource
    private BlackBoxOperator operator;

    @Lazy
    @Resource(name = "DeleteServiceDBCommitter")
    private DeleteServiceDBCommitter dbCommitter;

    @Lazy
    @Resource
    private ServiceHookInvoker serviceHookInvoker;

    /**
     * A missing service is treated as already deleted and counted as success, not as an error. The
     * response carries no request ID in that case.
     */
    public CUDRspID deleteService(HttpContext context, String serviceID, String customizedParam, String toRecycleBin, boolean provLowerServ) throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnServiceWithoutException(serviceID);
        if (serviceInfo == null) {
            LOGGER.warn("{} does not exist, no need to delete.", LogHelper.log(serviceID, ""));
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setServiceID(serviceID);
            lockOperator.unLock(serviceID);
            operationLog.recordOperationOKLog(context, serviceID, OperationLogPolicy.DELETE_SERVICE);
            return cudRspID;
        }

        ThreadContext.put("ROUTINGKEY", serviceInfo.getServiceType());
        LOGGER.warn("deleteService {}.", LogHelper.log(serviceInfo));
        // The type version is checked and updated before either the retry or the delete path uses
        // the service.
        CatalogServiceAdapter.checkAndUpdateZVersion(serviceInfo);
        JsonNode customizedParamNode = StringUtils.isEmpty(customizedParam) ? null : JsonUtil.toJsonNode(customizedParam);
        // When the intended state is already TERMINATED, no new request is built; the existing one
        // is retried with the parsed parameters, and toRecycleBin and provLowerServ are not used
        // on that path.
        if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
            LOGGER.warn("Current service is Terminated, retry deleting.");
            return retry(context, serviceInfo, customizedParamNode);
        }
        return delete(context, serviceInfo, customizedParamNode, toRecycleBin, provLowerServ);
    }

    /**
     * Deletes only the database records through the committer, skipping hooks, operation logging
     * and the black-box flow. The lock is released on both the missing and found paths. The
     * returned request ID is the ID of the stored service's request.
     */
    public CUDRspID deleteServiceOnlyDB(String serviceID) throws ServiceException {
        ServiceInfo serviceInfo = serviceCommonValidator.validateExistAndReturnServiceWithoutException(serviceID);
        if (serviceInfo == null) {
            LOGGER.warn("{} does not exist, no need to delete.", LogHelper.log(serviceID, ""));
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setServiceID(serviceID);
            lockOperator.unLock(serviceID);
            return cudRspID;
        }

        // The unlock below runs only if this call returns normally.
        dbCommitter.deleteOnlyDB(serviceInfo);
        lockOperator.unLock(serviceID);
        CUDRspID cudRspID = new CUDRspID();
        cudRspID.setServiceID(serviceID);
        cudRspID.setRequestID(serviceInfo.getRequestInfo().getId());
        return cudRspID;
    }

    /**
     * Builds the post-delete state, flags whether lower services are provisioned, and attaches the
     * operator info before the hooks run. The hooks receive the built service as the old service
     * and null as the new one, because no service remains after a delete.
     */
    private CUDRspID delete(HttpContext context, ServiceInfo serviceInfo, JsonNode customizedParam, String toRecycleBin,
                            boolean provLowerService) throws ServiceException {
        ServiceInfo newServiceInfo = makeServiceInfo(serviceInfo, customizedParam, toRecycleBin);
        ActionParameter actionParameter = new ActionParameter(serviceInfo, newServiceInfo, ActionType.DELETE);
        actionParameter.setProvisionLowerService(provLowerService);
        operationLog.setOperatorInfo(actionParameter, context, OperationLogPolicy.DELETE_SERVICE);

        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo()).setOldServiceInfo(newServiceInfo).setNewServiceInfo(null).setActionType(actionParameter.getActionType().getName());
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDService(pluginParam);
        // Runs the delete with this handler passed in, so the commit and unCommit overrides below
        // take part in the operation.
        return operator.execute(this, actionParameter);
    }


    /**
     * Public so the retry path can be used directly. It only forwards to RequestRetryHandler.
     */
    public CUDRspID retry(HttpContext context, ServiceInfo serviceInfo, JsonNode customizedParamNode)
            throws ServiceException {
        return requestRetryHandler.retryRequest(context, serviceInfo, customizedParamNode);
    }

    private ServiceInfo makeServiceInfo(ServiceInfo serviceInfo, JsonNode customizedParam, String toRecycleBin)
            throws ServiceException {
        return serviceInfoBuilder.build(serviceInfo, customizedParam, toRecycleBin);
    }

    /**
     * Delete needs no extra setup of the action parameter.
     */
    @Override
    public void initActionParameter(ActionParameter actionParameter) {

    }

    /**
     * No pre-hook work here; the hooks run in delete before execute.
     */
    @Override
    public void executePreHook(ActionParameter actionParameter) {

    }

    /**
     * Forwards to the delete committer's uncommitted write.
     */
    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        // Forwards to the delete committer's final commit.
        dbCommitter.commit(actionParameter);
    }
}
