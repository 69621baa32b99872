/*
 * Persists the uncommitted state of a service being rolled back and later settles it in the
 * database, for either a plain ActionParameter or a CascadingActionParameter. Each overload of
 * unCommit writes the current service as an uncommitted record together with its request, and each
 * commit overload picks one of two base-class rollback commits. The overloads share no state; the
 * cascading variants differ only in where they read the data and the rollback flag.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("RollbackCascadingServiceDBCommitter")
@Lazy
public class RollbackCascadingServiceDBCommitter extends BaseDBCommitter {
    /**
     * Stores the current service as an uncommitted record, then writes its request; any exception
     * rolls back both writes together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);
    }

    /**
     * Does the same writes as the ActionParameter overload, reading the current service through
     * the cascading parameter's own data parameter.
     */
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(CascadingActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // A rollback flagged as affecting uncommitted data goes through commitUnCommitRollback,
        // and any other rollback goes through commitManualRollback; unlike some other committers,
        // this method checks no intent state first.
        if (actionParameter.isRollbackUnCommited()) {
            commitUnCommitRollback(uncommittedService);
        } else {
            commitManualRollback(uncommittedService);
        }
    }

    public void commit(CascadingActionParameter actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // The rollback flag comes from the ActionParameter wrapped inside the cascading parameter,
        // not from the cascading parameter itself.
        if (actionParameter.getActionParameter().isRollbackUnCommited()) {
            commitUnCommitRollback(uncommittedService);
        } else {
            commitManualRollback(uncommittedService);
        }
    }

}
