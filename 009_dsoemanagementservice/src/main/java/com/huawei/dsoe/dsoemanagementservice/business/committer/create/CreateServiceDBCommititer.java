/*
 * Persists a single service's create action in two phases, using the DAO helpers inherited from
 * BaseDBCommitter. unCommit stores the current service as an uncommitted record and saves its
 * request. commit first updates the consistent state. It then settles storage according to the
 * service's intended provision state. Both phases read the service from the action parameter's
 * current service.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.create;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("CreateServiceDBCommitter")
public class CreateServiceDBCommititer extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateServiceDBCommititer.class);

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        addOrUpdateRequest(serviceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter actionParameter) throws ServiceException {
        // The consistent state is updated in the same transaction as the branch below, and
        // rollbackFor covers checked exceptions too. So a failure in any branch also undoes this
        // update when the call comes through the Spring proxy.
        updateServiceConsistentState(actionParameter);

        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        LOGGER.warn("commitService: {}, actionType: {}", LogHelper.log(serviceInfo), actionParameter.getActionType());
        // Provisioned and terminated services are made final. Rollbacked ones are undone. Designed
        // and inactive ones only refresh an uncommitted record that already exists.
        switch (ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState())) {
            case PROVISIONED:
            case TERMINATED:
                // The committed record and its request are written only when
                // processControllerError returns false. The uncommitted record and the designed
                // nodes are deleted in either case.
                if(!processControllerError(actionParameter)) {
                    serviceDao.addMoAndUpdateRequest(serviceInfo);
                }
                uncommittedDao.delMo(serviceInfo);
                designedNodeDao.delete(serviceInfo);
                break;
            case ROLLBACKED:
                // isRollbackUnCommited chooses between rolling back a change that was never
                // committed and the automatic rollback of a create.
                if (actionParameter.isRollbackUnCommited()) {
                    commitUnCommitRollback(serviceInfo);
                } else {
                    commitCreateAutoRollback(serviceInfo);
                }
                break;
            case DESIGNED:
            case PROVISIONEDINACTIVE:
                if (null == serviceInfo) {
                    return;
                }
                // Here the uncommitted record is only updated, never inserted, so nothing is
                // written when no record exists for this id.
                if (uncommittedDao.isExisted(serviceInfo.getId())) {
                    uncommittedDao.updateMo(serviceInfo);
                }
                break;
            default:
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(LogHelper.log(actionParameter.getDataParameter().getCurrService())
                        + " unknown provisionState, no need to execute commit operation.");
                }
                break;
        }
    }
}
