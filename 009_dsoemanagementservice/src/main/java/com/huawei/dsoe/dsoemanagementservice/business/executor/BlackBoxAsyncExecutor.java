/*
 * Runs a black-box service action's state machine and then its post-processing, either on a pool
 * thread or on the calling thread. syncExecute restores the caller's thread and HTTP context and
 * runs the task with BlackActionGroup. It resolves the result through afterFSMFinish, which may
 * include automatic rollback reruns, then drives the handler through its hooks and commit.
 * Whatever the outcome, the finally block unlocks the service (except for workflows), ends the
 * long-running task count and clears thread-local state, so the pooled thread carries none of it
 * into its next job.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.executor.autorollback.AutoRollbackHelper;
import com.huawei.dsoe.dsoemanagementservice.business.handler.IBlackBoxHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.TaskMgr;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.BlackActionGroup;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.TaskContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import javax.annotation.Resource;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("dsoeAsyncExecutor")
@EnableAsync
public class BlackBoxAsyncExecutor extends AsyncExecutorSuper
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(BlackBoxAsyncExecutor.class);
    
    private static final String ROUTINGKEY = "ROUTINGKEY";
    
    @Autowired
    private AutoRollbackHelper autoRollbackHelper;

    @Resource
    private RequestDao requestDao;
    
    /**
     * When called through the Spring bean proxy, this runs on the "asyncExecutor" pool; the
     * context transfer carries the caller's thread state across to the new thread.
     */
    @Async("asyncExecutor")
    public void asyncExecute(ActionParameter actionParameter, IBlackBoxHandler baseHandler,
        ThreadContextTransfer context)
    {
        LOGGER.warn("New thread start,threadName:{}.", Thread.currentThread().getName());
        syncExecute(actionParameter, baseHandler, context);
    }
    
    public void syncExecute(ActionParameter actionParameter, IBlackBoxHandler baseHandler,
        ThreadContextTransfer context)
    {
        context.recoverContext();
        ThreadLocalUtil.recoverHttpContext(context);
        // Sets the log ThreadContext routing key to the current service's type for this thread.
        ThreadContext.put(ROUTINGKEY, actionParameter.getDataParameter().getCurrService().getServiceType());
        
        try
        {
            // Keys the Spring context lookup by the package name built from the current service,
            // for the duration of the run.
            SpringContextHelper.setApplicationContextKey(ServiceTypeParser.buildPackageNameMaxVer(actionParameter.getDataParameter()
                .getCurrService()));
            TaskMgr.getInstance().start(new TaskContext(actionParameter, BlackActionGroup.getInstance()));
            // Finishing or rolling back comes before the hooks and the commit, so these steps see
            // the request already marked finished.
            afterFSMFinish(actionParameter);
            baseHandler.executePostServiceHook(actionParameter);
            dbCommit(actionParameter, baseHandler);
            baseHandler.commitDsoeContext(actionParameter);
            baseHandler.asyncExecutePostSuccess(actionParameter);
            baseHandler.executePostRequestHook(actionParameter);
            baseHandler.executePostOperation(actionParameter);
        }
        catch (ServiceException e)
        {
            // Only a ServiceException reaches the fail hook. A failure at any step, including a
            // commit error rethrown by dbCommit, skips the later success hooks.
            baseHandler.executePostFail(actionParameter);
            LOGGER.error(e.getMessage(), e);
        }
        finally
        {
            SpringContextHelper.removeApplicationContextKey();
            // Workflow actions skip unlocking here.
            if (ActionType.WORKFLOW != actionParameter.getActionType())
            {
                unlockService(actionParameter);
            }
            // Each run ends one long-running task count, on failure as well, because this sits in
            // finally.
            LongRunningTaskCounter.getInstance().endTask();
            ThreadContextTransfer.clearLocalParam();
            ThreadLocalUtil.removeHttpContext(context);
            // remove the thread local
            ((TalcThreadCtxExchange) TalcMgr.getInstance().getThreadLocal().get()).clean();
        }
    }
    
    /**
     * On a commit failure, the request is stored with result code 500 before the exception is
     * rethrown to syncExecute's fail path.
     */
    private void dbCommit(ActionParameter actionParameter, IBlackBoxHandler baseHandler) throws ServiceException
    {
        try
        {
            baseHandler.commit(actionParameter);
        }
        catch (ServiceException dbEx)
        {
            RequestInfo requestInfo = actionParameter.getRequestInfo();
            requestInfo.setResultHTTPCode(500);
            requestDao.updateMo(requestInfo);
            throw dbEx;
        }
    }
    
    /**
     * A failed run that qualifies for auto-rollback is prepared by AutoRollbackHelper and run
     * again through the task manager. The recursive call then judges the rerun's result: it marks
     * success, tries rollback again, or marks failure.
     */
    private void afterFSMFinish(ActionParameter actionParameter) throws ServiceException
    {
        if (actionParameter.success())
        {
            afterFSMSuccess(actionParameter);
            return;
        }
        
        if (needAutoRollback(actionParameter))
        {
            autoRollbackHelper.preRollback(actionParameter);
            TaskMgr.getInstance().start(new TaskContext(actionParameter, BlackActionGroup.getInstance()));
            afterFSMFinish(actionParameter);
        }
        else
        {
            afterFSMFail(actionParameter);
        }
    }

}
