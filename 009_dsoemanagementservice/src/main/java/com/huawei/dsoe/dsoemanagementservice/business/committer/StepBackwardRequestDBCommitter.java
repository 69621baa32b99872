/*
 * Stores or finalizes a step-backward change of a service. unCommit keeps the current service as
 * uncommitted and upserts its request. commit updates the consistent state and acts only when the
 * intended provision state is DESIGNED. Then a successful or forced rollback updates the
 * uncommitted service through the union DAO, while a failure builds unfinished-transition data
 * from the service and stores it for the next commit. Both methods run in one transaction that any
 * exception rolls back.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.BuilderForUnFinishUnCommitService;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionData;
import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UpdateTransitionStateToDB;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Deal with requestInfo in the DB level for stepBackward
 *
 */
@Component("StepBackwardRequestDBCommitter")
public class StepBackwardRequestDBCommitter extends BaseDBCommitter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(StepBackwardRequestDBCommitter.class);

    @Autowired
    private UnionDao unionDao;

    /**
     * Turns a failed step-backward service into the unfinished-transition data written below.
     */
    @Autowired
    private BuilderForUnFinishUnCommitService updateDataBuilder;

    @Autowired
    private UpdateTransitionStateToDB updateTransitionStateToDB;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException
    {
        ServiceInfo serviceInfo = actionParameter.getDataParameter().getCurrService();
        // store unCommited request info
        addOrUpdateUnCommitServiceInfo(serviceInfo);
        // store request info
        addOrUpdateRequest(serviceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(ActionParameter parameter) throws ServiceException
    {
        updateServiceConsistentState(parameter);

        ServiceInfo currService = parameter.getDataParameter().getCurrService();

        // parseBoolean yields true only for the text true in any letter case; null or any other
        // value counts as not forced.
        boolean isForceRollback = Boolean.parseBoolean(currService.getRequestInfo().getIsForceRollback());

        // if stepBackward fail, there need to store unFinished uncommitedService info for next commit
        if (ProvisionStateEnum.fromName(currService.getIntentProvisonState()) == ProvisionStateEnum.DESIGNED) {
            // A forced rollback is handled like success: the uncommitted service is updated even
            // though the step failed.
            if (isSuccess(currService) || isForceRollback) {
                unionDao.updateUnCommitedService(currService);
            } else {
                LOGGER.warn("StepBackward commit failed, service: {}.", LogHelper.log(currService));
                // On failure the unfinished transition is kept in the database instead of updating
                // the uncommitted service.
                UnFinishTransitionData unFinishTransitionData = updateDataBuilder.buildForUpdateUnfinishUnCommitService(currService);
                updateTransitionStateToDB.updateUnFinishTransitionData(unFinishTransitionData);
            }
        } else {
            // Any state other than DESIGNED is only logged; the consistent-state update above has
            // already been written.
            String logInfo = LogHelper.log(currService);
            LOGGER.warn("{} unknown IntentProvisionState, no need to execute commit operation.", logInfo);
        }
    }
}
