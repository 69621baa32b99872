/*
 * Deletes a service in two dry-run steps, using both the committed and uncommitted service stores.
 * dryrunDeleteService picks the target with checkServiceExistAndState, rejects a TERMINATED
 * intent, retries a TERMINATEDINACTIVE intent, and otherwise builds the dry-run state with
 * recycling off and isCommit false. dryrunDeleteServiceCommit needs an uncommitted service whose
 * provisioning state is TERMINATEDINACTIVE, and builds with isCommit true and the caller's recycle
 * flag. Both steps go through delete, the hooks and BlackBoxOperator with this handler. The
 * handler's commit and unCommit use the committer's dry-run methods.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.delete;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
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
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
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
public class DryRunDeleteServiceHandler extends AbstractServiceHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(DryRunDeleteServiceHandler.class);
    @Lazy
    @Resource
    private DeleteServiceInfoBuilder serviceInfoBuilder;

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
     * The committed store; unCommitServiceDao below reads the uncommitted store under a different
     * bean name.
     */
    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    @Resource(name = "uncommittedServiceDao")
    @org.springframework.context.annotation.Lazy
    private ServiceDao unCommitServiceDao;

    @Lazy
    @Resource
    private RequestRetryHandler requestRetryHandler;

    /**
     * A missing or already deleted service is answered like a success: ID only, lock released, OK
     * log entry. For example, if the committed copy has provisioning state TERMINATED and there is
     * no uncommitted copy, the lookup returns null and this path is taken.
     */
    public CUDRspID dryrunDeleteService(HttpContext context, String serviceID, String customizedParam) throws ServiceException {
        ServiceInfo serviceInfo = checkServiceExistAndState(serviceID);
        if (serviceInfo == null) {
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setServiceID(serviceID);
            lockOperator.unLock(serviceID);
            operationLog.recordOperationOKLog(context, serviceID, OperationLogPolicy.DRY_RUN_DELETE_SERVICE);
            return cudRspID;
        }

        ThreadContext.put("ROUTINGKEY", serviceInfo.getServiceType());
        LOGGER.warn("Dry run delete service {}.", LogHelper.log(serviceInfo));
        // Checked before the version update, so a TERMINATED intent fails with a bad-request error
        // without touching the catalog.
        if(ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())){
            LOGGER.error("Current service intent is Terminated, can not dry run delete.");
            throw new BadReqException(ExceptionErrorCode.STEP_BACKWARD_STATE_ERROR);
        }

        CatalogServiceAdapter.checkAndUpdateZVersion(serviceInfo);
        // A TERMINATEDINACTIVE intent means a dry-run delete request already exists, so it is
        // retried rather than built again.
        if(ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.warn("The latest service intent is TerminatedInactive, retry to dry run delete.");
            JsonNode customizedParamNode = StringUtils.isEmpty(customizedParam) ? null : JsonUtil.toJsonNode(customizedParam);
            return requestRetryHandler.retryRequest(context, serviceInfo, customizedParamNode);
        }
        // Boolean.FALSE.toString() gives "false", so the first step never moves to the recycle
        // bin; isCommit is false.
        return delete(context, serviceInfo, customizedParam, Boolean.FALSE.toString(),false);
    }

    /**
     * Reads both stores first, and the uncommitted copy takes precedence. If the uncommitted
     * copy's provisioning state marks it deleted, the method returns null. A TERMINATEDINACTIVE
     * intent returns it even when a committed copy exists. Otherwise, a committed copy as well
     * throws UNCOMMITED_SERVICE_EXIST, and without one the uncommitted copy is returned. With only
     * a committed copy, it returns null if that copy is deleted and the copy itself if not. With
     * neither, it returns null.
     */
    private ServiceInfo checkServiceExistAndState(String serviceID) throws ServiceException {
        ServiceInfo unCommitService = unCommitServiceDao.getMoById(serviceID);
        ServiceInfo serviceInfo = serviceDao.getMoById(serviceID);
        if(unCommitService != null) {
            if(isServiceDeleted(unCommitService)){
                LOGGER.warn("DryRunDeleteServiceHandler, service:{} has deleted.", serviceID);
                return null;
            }
            // Unlike the deleted check above, this tests the intended state, not the provisioning
            // state.
            if(ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(unCommitService.getIntentProvisonState())){
                LOGGER.warn("DryRunDeleteServiceHandler, delete uncommitted service:{}.", serviceID);
                return unCommitService;
            }
            if(serviceInfo != null){
                LOGGER.error("DryRunDeleteServiceHandler, {} exist in commit and un-commit service.", serviceID);
                throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
            }
            LOGGER.warn("DryRunDeleteServiceHandler, delete uncommitted service:{}.", serviceID);
            return unCommitService;
        }

        if(serviceInfo != null) {
            if(isServiceDeleted(serviceInfo)){
                LOGGER.warn("DryRunDeleteServiceHandler, service:{} has deleted.", serviceID);
                return null;
            }
            LOGGER.warn("DryRunDeleteServiceHandler, delete committed service:{}.", serviceID);
            return serviceInfo;
        }

        LOGGER.warn("DryRunDeleteServiceHandler, service:{} is not existed.", serviceID);
        return null;

    }

    /**
     * Uses the provisioning state, not the intent: TERMINATED or TERMINATEDINACTIVE both count as
     * deleted.
     */
    private boolean isServiceDeleted(ServiceInfo serviceInfo){
        return ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getProvisonState())
                || ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(serviceInfo.getProvisonState());
    }

    /**
     * Reads only the uncommitted store, so a service that exists only as committed is rejected as
     * not existing. This path never releases the lock or writes an OK log entry itself.
     */
    public CUDRspID dryrunDeleteServiceCommit(HttpContext context, String serviceID, String customizedParam, String toRecycle) throws ServiceException {
        ServiceInfo unCommitService = unCommitServiceDao.getMoById(serviceID);
        if(unCommitService == null){
            LOGGER.error("Uncommitted service:{} is not exist, can't commit dryrun delete.", serviceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST);
        }

        ThreadContext.put("ROUTINGKEY", unCommitService.getServiceType());
        LOGGER.warn("Dry run delete service commit {}.", LogHelper.log(unCommitService));
        // The gate is the provisioning state. A service whose intent is TERMINATEDINACTIVE but
        // whose provisioning state differs cannot be committed yet.
        if(!ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(unCommitService.getProvisonState())) {
            LOGGER.error("Current uncommitted service state is {}, not TerminatedInactive, can't commit.", unCommitService.getProvisonState());
            throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_NOT_SUPPORT_MODIFY);
        }

        CatalogServiceAdapter.checkAndUpdateZVersion(unCommitService);
        // isCommit true tells dryrunBuild this is the commit step, and the caller's recycle flag
        // is used here, unlike the first step.
        return delete(context, unCommitService, customizedParam, toRecycle,true);
    }

    /**
     * Takes customizedParam as a string and parses it here, so an empty string becomes a null
     * node. Both dry-run steps log under DRY_RUN_DELETE_SERVICE. The hooks get the built service
     * as old and null as new.
     */
    private CUDRspID delete(HttpContext context, ServiceInfo serviceInfo, String customizedParam,String toRecycle,boolean isCommit) throws ServiceException {
        JsonNode customizedParamNode = StringUtils.isEmpty(customizedParam) ? null : JsonUtil.toJsonNode(customizedParam);
        ServiceInfo newServiceInfo = serviceInfoBuilder.dryrunBuild(serviceInfo, customizedParamNode, toRecycle, isCommit);
        ActionParameter actionParameter = new ActionParameter(serviceInfo, newServiceInfo, ActionType.DELETE);
        operationLog.setOperatorInfo(actionParameter, context, OperationLogPolicy.DRY_RUN_DELETE_SERVICE);

        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        pluginParam.setHttpContext(context).setRequestInfo(newServiceInfo.getRequestInfo()).setOldServiceInfo(newServiceInfo).setNewServiceInfo(null).setActionType(actionParameter.getActionType().getName());
        serviceHookInvoker.preRequest(pluginParam);
        serviceHookInvoker.preCUDService(pluginParam);

        return operator.execute(this, actionParameter);
    }

    /**
     * No extra setup of the action parameter is needed.
     */
    @Override
    public void initActionParameter(ActionParameter actionParameter) {

    }

    /**
     * Pre-hooks already run in delete, so nothing is done here.
     */
    @Override
    public void executePreHook(ActionParameter actionParameter) {

    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        // Uses the dry-run variant of the uncommitted write, not the normal delete one.
        dbCommitter.dryrunDelUnCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        // Uses the dry-run variant of the commit.
        dbCommitter.dryrunDelCommit(actionParameter);
    }

}
