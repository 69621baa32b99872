/*
 * Prepares action parameters so an automatic rollback can run on them. The single-parameter
 * overload prepares one node. The batch overload walks the root WhiteActionParameter and all of
 * its members recursively and prepares each one. It then sets ROLLBACK types and the ROLLBACKED
 * intent on the batch, and swaps a failed provision state for its stage state. Preparing a node
 * stores the uncommitted version through UnionDao and flags it as an uncommitted rollback when the
 * service intent is neither TERMINATED nor PROVISIONED. It then sets the ROLLBACK action and job
 * types and hands the node to RollbackServiceInfoBuilder.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.autorollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RollbackServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoRollbackHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AutoRollbackHelper.class);

    @Autowired
    private UnionDao unionDao;

    @Autowired
    private RollbackServiceInfoBuilder rollbackServiceInfoBuilder;

    /**
     * 回滚之前会检查回滚参数，设置actionType、jobType等
     *
     * @param parameter 回滚参数
     * @throws ServiceException
     */
    public void preRollback(ActionParameter parameter) throws ServiceException {

        // Only this one node is prepared, and unlike the batch overload, its provision state is
        // left unchanged.
        preOneActionParameter(parameter);
    }

    /**
     * 回滚前检查参数与赋值
     * 1）设置intentProvisonState 目标状态为ROLLBACKED
     * 2）若在失败阶段，则重置provisonState为该失败阶段对应的阶段状态
     *
     * @param batchParameter 批量回滚参数
     * @throws ServiceException
     */
    public void preRollback(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // The whole member tree is prepared before any batch-level field is set, so a
        // ServiceException from any node leaves the batch types and states untouched.
        preWhiteActionParameter(batchParameter.getRootParameter());
        batchParameter.setActionType(ActionType.ROLLBACK);
        batchParameter.setJobType(JobType.ROLLBACK);
        batchParameter.setIntentProvisionState(ProvisionStateEnum.ROLLBACKED);

        // 判断provisionState是否在X_FAILED状态，若是，则重置为该阶段的状态
        ProvisionStateEnum currentState = batchParameter.getProvisionState();
        // A state that StateMgr reports as failed is replaced by the stage state it maps to, and
        // any other state is written back unchanged.
        if (StateMgr.getInstance().isFailedState(currentState)) {
            currentState = StateMgr.getInstance().getStageState(currentState);
        }
        batchParameter.setProvisionState(currentState);
    }

    /**
     * Visits the tree depth-first in pre-order, the node itself and then each member recursively;
     * a null or empty member list ends that branch.
     */
    private void preWhiteActionParameter(WhiteActionParameter parameter) throws ServiceException {
        preOneActionParameter(parameter);

        if (CollectionUtils.isNotEmpty(parameter.getMemberActionParameterList())) {
            for (WhiteActionParameter member : parameter.getMemberActionParameterList()) {
                preWhiteActionParameter(member);
            }
        }
    }

    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void preOneActionParameter(
        T parameter) throws ServiceException {
        // 参数与controller校验不通过
        if (parameter.isControllerCheckError()) {
            // A parameter that failed the controller check gets no rollback types, no uncommitted
            // flag and no rollback data.
            return;
        }

        // The current service is dereferenced in the log call below, so the data parameter must
        // carry a non-null current service.
        ServiceInfo curServiceInfo = parameter.getDataParameter().getCurrService();

        LOGGER.warn("TaskMgr::AutoRollback {} currentState:{}.", LogHelper.log(curServiceInfo),
            curServiceInfo.getProvisonState());

        // 更新未纳管版本记录
        unionDao.updateUnCommitedService(curServiceInfo);

        // 判断是否为未纳管服务回滚
        if (checkWhetherUnCommitService(curServiceInfo)) {
            // The flag is only ever set to true here, so a value that is already true is never
            // cleared.
            parameter.setRollbackUnCommited(true);
        }

        parameter.setActionType(ActionType.ROLLBACK);
        parameter.setJobType(JobType.ROLLBACK);

        // Runs last, so the builder receives the parameter with the action type, job type and
        // uncommitted flag already set.
        rollbackServiceInfoBuilder.prepareRollbackParameter(parameter);
    }

    private boolean checkWhetherUnCommitService(ServiceInfo curServiceInfo) throws ServiceException {
        // The stored intent is a name string and is resolved through fromName before it is
        // compared.
        ProvisionStateEnum curIntentProvisonState = ProvisionStateEnum.fromName(curServiceInfo.getIntentProvisonState());
        // Any resolved intent other than TERMINATED or PROVISIONED counts as uncommitted; for
        // example, a ROLLBACKED intent returns true, while a PROVISIONED intent returns false.
        if (!(ProvisionStateEnum.TERMINATED.equals(curIntentProvisonState) || ProvisionStateEnum.PROVISIONED.equals(
            curIntentProvisonState))) {
            return true;
        }
        return false;
    }

}
