/*
 * Commits a recyclable service change into the stored tables, or records it as uncommitted until
 * then. unCommit saves the current service as an uncommitted service and upserts its request
 * through inherited helpers. commit first updates the consistent state, then branches on the
 * service's intended provision state. Provisioned and terminated states replace the stored
 * service, its impl and its request with the uncommitted copy and remove the uncommitted row, all
 * inside one transaction. Rolled-back states hand off to one of two inherited rollback routines,
 * and any other state writes nothing beyond the consistent state.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Commit or uncommit Recyclable type service.
 *
 */
@Component("ServiceRecyclableDBCommitter")
public class ServiceRecyclableDBCommitter extends BaseDBCommitter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRecyclableDBCommitter.class);

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException
    {
        // The same service object is stored both as the uncommitted service and as the source of
        // the request to upsert.
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        // store unCommited request info
        addOrUpdateUnCommitServiceInfo(serviceInfo);

        addOrUpdateRequest(serviceInfo);

    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException
    {
        updateServiceConsistentState(actionParameter);

        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();

        LOGGER.warn("commitService: {}, actionType: {}",
            LogHelper.log(uncommittedService),
            actionParameter.getActionType());

        switch (ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState()))
        {
            // There is no break here, so PROVISIONED falls through and runs the same replacement
            // steps as TERMINATED.
            case PROVISIONED :
                // there is a new service info, so delete old service info,
                // and store the new service info
            case TERMINATED :
                // Read the stored row before deleting anything, because its impl id and request
                // identify what must be removed, not the incoming ones.
                ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());

                // delete old impl info
                implDao.delMoById(currentServiceInfo.getImplID());
                requestDao.delMo(currentServiceInfo.getRequestInfo());
                // delete old service info
                serviceDao.delMo(uncommittedService);
                // add service info
                serviceDao.addMoAndUpdateRequest(uncommittedService);
                // delete unCommitedService info
                uncommittedDao.delMo(uncommittedService);

                break;
            case ROLLBACKED :
                // The flag decides whether the uncommitted-rollback routine or the recyclable
                // auto-rollback routine finishes the commit.
                if (actionParameter.isRollbackUnCommited()) {
                    commitUnCommitRollback(uncommittedService);
                } else {
                    commitRecyclableAutoRollback(uncommittedService);
                }
                break;
            // Other states leave the tables as they were, apart from the consistent-state update
            // done at the top.
            default :
                {
                    if (LOGGER.isWarnEnabled()) {
                        LOGGER.warn(LogHelper.log(actionParameter.getDataParameter().getCurrService())
                            + " unknown provisionState, no need to execute commit operation.");
                    }
                }
                break;
        }


    }

}
