/*
 * Rolls back one service's request, either after it was committed or while it is still
 * uncommitted. Both paths rebuild the service's RequestInfo through CommonHandler and set the
 * service's intent state to ROLLBACKED. They then pair the service with an origin service in a
 * ROLLBACK ActionParameter, record operation-log details, and run it through BlackBoxOperator,
 * passing this handler. The overrides of initActionParameter, unCommit and commit delegate to
 * RollbackServiceInfoBuilder and RollbackServiceDBCommitter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RollbackServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.rollback.RollbackServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "rollbackHandler")
public class RollbackHandler extends AbstractRequestHandler
{

    @Autowired
    private RollbackServiceInfoBuilder infoBuilder;

    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    @Resource
    private CommonHandler commonHandler;

    @Autowired
    private BlackBoxOperator operator;

    @Resource(name = "RollbackServiceDBCommitter")
    private RollbackServiceDBCommitter dbCommitter;

    /**
     * rollbackCommit
     *
     * @param currentService currentService
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID rollbackCommit(HttpContext context, ServiceInfo currentService, String force)
            throws ServiceException
    {
        // The request is rebuilt from the service's existing request before anything on the
        // service changes. The force flag is set on the rebuilt copy, not on the old request.
        RequestInfo requestInfo = resetRequestInfo(currentService, currentService.getRequestInfo());
        requestInfo.setIsForceRollback(force);
        // For a committed rollback, the origin side comes from the inherited latest-history lookup
        // rather than from serviceDao as in rollbackUnCommit.
        ServiceInfo originService = this.getLatestHistoryService(currentService);
        currentService.setRequestInfo(requestInfo);
        // The intent state is set only after the request was rebuilt and the origin looked up, so
        // both steps see the service as it arrived.
        currentService.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());

        // create action param
        ActionParameter actionParam = new ActionParameter(originService, currentService,
                ActionType.ROLLBACK);
        // The caller's HTTP context is used only for the operation log. The request itself is
        // rebuilt with the thread-local global context.
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.ROLLBACK_SERVICE);
        return operator.execute(this, actionParam);
    }

    /**
     * rollbackUnCommit
     *
     * @param currentService currentService
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID rollbackUnCommit(HttpContext context, ServiceInfo currentService)
            throws ServiceException
    {
        // The origin service is loaded only for a MODIFY or a dry-run delete. For other action
        // types, such as a plain create, origin stays null.
        ActionType actionType = getActionType(currentService);

        ServiceInfo originService = null;
        if (actionType.equals(ActionType.MODIFY) || isDryrunDel(currentService))
        {
            // The stored copy of the service becomes the origin that the rollback aims back to.
            originService = serviceDao.getMoById(currentService.getId());
        }

        RequestInfo requestInfo = currentService.getRequestInfo();
        requestInfo = resetRequestInfo(currentService, requestInfo);

        currentService.setRequestInfo(requestInfo);
        currentService.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());

        // create action param
        ActionParameter actionParam = new ActionParameter(originService, currentService,
                ActionType.ROLLBACK);
        // Marks this action as an uncommitted rollback; rollbackCommit never sets this flag.
        actionParam.setRollbackUnCommited(true);
        operationLog
                .setOperatorInfo(actionParam, context, OperationLogPolicy.ROLLBACK_SERVICE);
        return operator.execute(this, actionParam);
    }

    /**
     * 判断服务是否为逻辑资源（试校验）删除
     */
    private boolean isDryrunDel(ServiceInfo currentService)
    {
        // Null-safe: a null service returns false instead of throwing.
        return currentService != null && ProvisionStateEnum.TERMINATEDINACTIVE.getName()
                .equals(currentService.getIntentProvisonState());
    }

    @Override
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException
    {
        // Initialisation is left entirely to the injected RollbackServiceInfoBuilder.
        infoBuilder.initActionParameter(actionParameter);
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.commit(actionParameter);
    }

    /**
     * resetRequestInfo
     *
     * @return the rebuilt request info
     * @throws ServiceException
     */
    private RequestInfo resetRequestInfo(ServiceInfo serviceInfo, RequestInfo requestInfo)
            throws ServiceException
    {
        // The fourth ReqBasicInfo argument is the auto-rollback flag, the same slot
        // StepForwardHandler fills from its caller. Here it is fixed to "false", so a rollback
        // request never asks for auto-rollback. The original request's ID, comment and timeout are
        // carried over.
        ActionType actionType = getActionType(serviceInfo);
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(),
                "false", requestInfo.getReqTimeout());
        // Uses the thread-local global HTTP context, not a context passed in by the caller.
        return commonHandler.makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(), serviceInfo,
                reqBasicInfo, null);
    }
}
