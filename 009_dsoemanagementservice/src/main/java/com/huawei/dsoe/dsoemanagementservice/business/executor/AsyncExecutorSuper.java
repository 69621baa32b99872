/*
 * Shared steps for asynchronous executors once a service's state-machine run ends: marking the
 * current service's request as finished, deciding whether a failed run should be rolled back
 * automatically, and releasing the service lock. Every finishing step writes to the RequestInfo of
 * the parameter's current ServiceInfo, and the fields are only set in memory here. Auto-rollback
 * is refused on a controller check error. The batch form also walks the whole member parameter
 * tree through supportRollback before both forms apply the same action-type rule.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AsyncExecutorSuper
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncExecutorSuper.class);
    
    @Autowired
    private LockOperator lockOperator;

    /**
     * Sets the finished flag, the finish time and the end progress. Progress text that is already
     * present is kept; only an empty or null text becomes "Finish".
     */
    protected <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void afterFSMSuccess(T parameter)
    {
        ServiceInfo currentServiceInfo = parameter.getDataParameter().getCurrService();
        currentServiceInfo.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        currentServiceInfo.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        currentServiceInfo.getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        if (StringUtils.isEmpty(currentServiceInfo.getRequestInfo().getProgressInfo()))
        {
            currentServiceInfo.getRequestInfo().setProgressInfo("Finish");
        }
        LOGGER.warn("{} finished by afterServiceSuccess.", LogHelper.log(currentServiceInfo));
    }
    
    /**
     * mark the request as finished after a failed run
     * 
     * @param parameter
     */
    protected <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void afterFSMFail(T parameter)
    {
        // set the request finished
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        
        // Unlike the success path, progress and progress text are left as the failed run set them.
        currService.getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
        currService.getRequestInfo().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        LOGGER.warn("{} finished by afterServiceFail.", LogHelper.log(currService));
    }
    
    protected <D extends ActionDataParameter> boolean needAutoRollback(AbstractActionParameter<D> actionParameter)
    {
        // A controller check error vetoes rollback before the service's auto-rollback flag is
        // read.
        if (actionParameter.isControllerCheckError())
        {
            return false;
        }
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        return checkNeedRollbackByActionType(serviceInfo,
                actionParameter.isManualRollback(),
            actionParameter.getActionType());
    }

    /**
     * Applies the same rule as the single-parameter form, plus supportRollback over the root and
     * all nested members. A single TERMINATED member that needs operating blocks rollback of the
     * whole batch.
     */
    protected boolean needAutoRollback(BatchWhiteActionParameter batchParameter)
    {
        WhiteActionParameter actionParameter = batchParameter.getRootParameter();
        if (actionParameter.isControllerCheckError() || !supportRollback(actionParameter))
        {
            return false;
        }

        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        return checkNeedRollbackByActionType(serviceInfo,
            actionParameter.isManualRollback(),
            actionParameter.getActionType());
    }
    
    private boolean checkNeedRollbackByActionType(ServiceInfo serviceInfo,
        boolean manualRollback,
        ActionType actionType)
    {
        // The flag must be exactly the string "true" and the rollback must not be manual. Example:
        // flag "true", manual false and MODIFY on a service whose intent state is not TERMINATED
        // gives true. The same inputs with intent TERMINATED, or with any action type other than
        // CREATE, MODIFY or DELETE, give false.
        if (StringUtils.equals(serviceInfo.getRequestInfo().getIsAutoRollback(), "true") && !manualRollback)
        {
            switch (actionType)
            {
                case CREATE:
                case MODIFY:
                case DELETE:
                    return !StringUtils.equals(serviceInfo.getIntentProvisonState(),
                        ProvisionStateEnum.TERMINATED.getName());
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Depth-first check. A parameter is rejected when it needs an operation and its intent state
     * is TERMINATED; one that does not need operating passes even if it is TERMINATED. A null or
     * empty member list ends the recursion with true, and the first failing member stops the walk.
     */
    private boolean supportRollback(WhiteActionParameter actionParameter)
    {
        if (actionParameter.isNeedOperate() && StringUtils.equals(actionParameter.getDataParameter()
            .getCurrService()
            .getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName()))
        {
            return false;
        }

        List<WhiteActionParameter> memberActionParameterList = actionParameter.getMemberActionParameterList();
        if (CollectionUtils.isEmpty(memberActionParameterList))
        {
            return true;
        }

        for (WhiteActionParameter memberParam : memberActionParameterList)
        {
            if (!supportRollback(memberParam))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A failed unlock is only logged, not rethrown, so callers that run this during cleanup
     * continue with their remaining steps.
     */
    protected void unlockService(ActionParameter actionParameter)
    {
        try
        {
            lockOperator.unLock(actionParameter.getDataParameter().getCurrService());
        }
        catch (ServiceException e)
        {
            LOGGER.error("unLock service {} failed ", LogHelper.log(actionParameter.getDataParameter()
                .getCurrService()));
        }
    }

}
