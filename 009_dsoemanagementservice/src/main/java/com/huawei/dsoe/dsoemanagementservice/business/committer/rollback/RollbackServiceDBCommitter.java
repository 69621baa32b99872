/*
 * Writes a rolled-back service to the uncommitted tables and, on commit, finalises the rollback
 * only when the service's intent state is ROLLBACKED. unCommit stores the service and its request
 * in one transaction. commit first refreshes the consistency state, then picks one of two
 * base-class rollback commits; for any other intent state it only logs.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("RollbackServiceDBCommitter")
@Lazy
public class RollbackServiceDBCommitter extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RollbackServiceDBCommitter.class);

    /**
     * Stores the current service as uncommitted and then its request; an exception of any type
     * rolls back both writes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {

        // Refreshes the consistency state before the intent check, so it is updated even when no
        // rollback commit follows.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        LOGGER.warn("db commitService updateMoAndUpdateRequest request:{}", LogHelper.log(uncommittedService));
        // Only an intent state of ROLLBACKED leads to a database commit. The rollback flag then
        // chooses between the uncommitted-rollback path and the manual-rollback path; any other
        // intent state is logged and left untouched.
        if (ProvisionStateEnum.ROLLBACKED.getName()
            .equals(actionParameter.getDataParameter().getCurrService().getIntentProvisonState())) {
            if (actionParameter.isRollbackUnCommited()) {
                commitUnCommitRollback(uncommittedService);
            } else {
                commitManualRollback(uncommittedService);
            }
        } else if (LOGGER.isWarnEnabled()) {
            LOGGER.warn(uncommittedService.getId() + " unknown provisionState, no need to execute commit operation.");
        }
    }
}
