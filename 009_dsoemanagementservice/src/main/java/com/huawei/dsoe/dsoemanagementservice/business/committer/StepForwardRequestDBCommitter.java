/*
 * Finalizes a step-forward change of a single service, or stores it as uncommitted. unCommit
 * records the current service as uncommitted and upserts its request. commit updates the
 * consistent state and then branches on the intended provision state. Provisioned and terminated
 * states commit the service through the union DAO and remove it from the designed queue, while
 * designed and inactive states only refresh the uncommitted service. Rolled-back states go to one
 * of two inherited rollback routines, and other states are logged. The bean and its union DAO are
 * created lazily, on first use.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Deal with requestInfo in the DB level for stepForward
 *
 */
@Component("StepForwardRequestDBCommitter")
@Lazy
public class StepForwardRequestDBCommitter extends BaseDBCommitter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(StepForwardRequestDBCommitter.class);

    /**
     * Injected lazily, so a proxy stands in until the first call reaches the real DAO.
     */
    @Autowired
    @Lazy
    private UnionDao unionDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter)
        throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        // store unCommited request info
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        // store request info
        addOrUpdateRequest(serviceInfo);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        updateServiceConsistentState(actionParameter);
        switch (ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService()
            .getIntentProvisonState()))
        {
            // PROVISIONED has no break and shares the TERMINATED steps.
            case PROVISIONED :
                // need delete old uncommited service info, and store current service info,
                // then delete curr service from designed queue
            case TERMINATED :
                unionDao.commitService(actionParameter.getDataParameter().getCurrService());
                // Removal from the designed queue follows the commit inside the same transaction,
                // so an exception in either undoes both.
                designedNodeDao.delete(actionParameter.getDataParameter().getCurrService());
                break;

            // These states keep the service uncommitted; only its uncommitted record is updated.
            case DESIGNED :
            case PROVISIONEDINACTIVE :
                unionDao.updateUnCommitedService(actionParameter.getDataParameter().getCurrService());
                break;

            case ROLLBACKED :
                // An uncommitted rollback needs just the service, while the other rollback routine
                // receives the whole action parameter.
                if (actionParameter.isRollbackUnCommited()) {
                    dealUnCommitRollback(actionParameter.getDataParameter().getCurrService());
                } else {
                    dealCommitRollback(actionParameter);
                }
                break;

            default :
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(LogHelper.log(actionParameter.getDataParameter().getCurrService())
                        + " unknown provisionState, no need to execute commit operation.");
                }
                break;
        }
    }

}
