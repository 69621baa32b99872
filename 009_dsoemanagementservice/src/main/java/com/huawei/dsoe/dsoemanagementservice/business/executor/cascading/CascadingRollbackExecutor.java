/*
 * Rolls back the members of a cascading batch one at a time and stops at the first one that fails.
 * Each member is locked, has its records un-committed, is sent to the task manager and is
 * committed again, and its lock is then released.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.rollback.RollbackCascadingServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("CascadingRollbackExecutor")
@EnableAsync
@Lazy
public class CascadingRollbackExecutor extends CascadingAbstractAsyncExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingRollbackExecutor.class);
    @Resource(name = "RollbackCascadingServiceDBCommitter")
    private RollbackCascadingServiceDBCommitter dbCommitter;

    @Override
    protected boolean execute(CascadingActionParameter targetParameter) throws ServiceException {
        // Starts false, so a batch with no members reports failure.
        boolean success = false;
        for (CascadingActionParameter parameter : targetParameter.getMemberActionParameterList()) {
            success = rollbackOne(parameter);
            if (!success) {
                break;
            }
        }
        return success;
    }

    @Override
    protected void rollBack(CascadingActionParameter actionParameter) throws ServiceException {
    }

    /**
     * If the lock cannot be taken, returns false without touching the lock; once it is taken, the
     * finally block always releases it. A ServiceException records the error and saves the
     * member's request as failed.
     */
    private boolean rollbackOne(CascadingActionParameter actionParameter) throws ServiceException {
        if (!tryLock(actionParameter)) {
            return false;
        }
        try {
            dbCommitter.unCommit(actionParameter);
            boolean succeed = callTaskMgr(actionParameter);
            dbCommitter.commit(actionParameter);
            return succeed;
        } catch (ServiceException ex) {
            LOGGER.warn("Execute One CascadingActionParameter failed.", ex);
            updateRequestError(actionParameter, ex);
            saveAndFinishRequest(actionParameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        } finally {
            cascadeLockOperator.unLock(actionParameter.getDataParameter().getCurrService());
        }
    }
}
