/*
 * Commit-flagged action built on WhiteProvisionAction; doTask, retryTask and rollbackTask take a
 * BatchWhiteActionParameter, log, and delegate. Its fixed states are PROVISIONING, PROVISIONED and
 * PROVISIONFAILED, with DESIGNED for rollback. buildTaskInfo sets DryRunAction.COMMIT on the
 * superclass's task info. Unlike WhiteProvisionInactiveAction, it does not override
 * getProvisionState or dealInnerException, so those come from WhiteProvisionAction.
 * processImplInfo merges the returned implementation from one WhiteActionParameter into the stored
 * record and saves it.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactivecommit;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provision.WhiteProvisionAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.provisioninactive.WhiteProvisionInactiveAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("WhiteProvisionInactiveCommitAction")
public class WhiteProvisionInactiveCommitAction extends WhiteProvisionAction
{
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteProvisionInactiveAction.class);

    /**
     * In this class it is used only by processImplInfo, after the fulfillment result has been
     * processed.
     */
    @Resource
    private ImplInfoHelper implInfoHelper;

    /**
     * Processes the fulfillment result on the stored record inside processImplInfo.
     */
    @Resource
    private ServiceImplOperator serviceImplOperator;

    /**
     * This is the only constructor, so callers cannot change the state set.
     */
    public WhiteProvisionInactiveCommitAction()
    {
        super(ProvisionStateEnum.PROVISIONING,
                ProvisionStateEnum.PROVISIONED,
                ProvisionStateEnum.PROVISIONFAILED,
                ProvisionStateEnum.DESIGNED);
    }

    @Override
    public ActionResult doTask(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveCommitAction start to doTask");
        return super.doTask(batchParameter);
    }

    @Override
    public ActionResult retryTask(BatchWhiteActionParameter parameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveCommitAction start to retryTask");
        return super.retryTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        LOGGER.debug("WhiteProvisionInactiveCommitAction start to rollbackTask");
        return super.rollbackTask(batchParameter);
    }

    @Override
    public TaskInfo buildTaskInfo(BatchWhiteActionParameter parameter) throws ServiceException
    {
        // COMMIT replaces any dry-run value the superclass put on the task info.
        TaskInfo taskInfo = super.buildTaskInfo(parameter);
        taskInfo.setDryRunAction(DryRunAction.COMMIT);
        return taskInfo;
    }

    @Override
    public void processImplInfo(WhiteActionParameter parameter) throws ServiceException
    {
        // Assumes the data parameter and impl result are non-null; a missing ImplInfo or id logs
        // an error and skips the update.
        ImplInfo implInfo = parameter.getDataParameter().getImplResult().getImplInfo();
        if (implInfo == null || implInfo.getId() == null)
        {
            LOGGER.error("ProvisionInactiveAction:processImplInfo, impl result is null!");
            return;
        }

        ImplInfo dbImplInfo = implDao.getMoById(implInfo.getId());

        // An id with no stored record is ignored silently.
        if (dbImplInfo == null)
        {
            return;
        }

        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        // The fulfillment impl replaces the stored one even when null; the work plan is replaced
        // only when present.
        dbImplInfo.setFulfillmentImpl(fulfillmentImpl);
        dbImplInfo.setRootServiceID(implInfo.getRootServiceID());

        if (Objects.nonNull(implInfo.getWorkPlan()))
        {
            dbImplInfo.setWorkPlan(implInfo.getWorkPlan());
        }

        // 处理开通结果并回填实现属性
        if (fulfillmentImpl != null && !MapUtils.isEmpty(fulfillmentImpl.getNodes()))
        {
            // Runs only with a non-empty node map: the result is processed first, and attributes
            // are then filled back from the processed record.
            serviceImplOperator.processFulfillmentResult(dbImplInfo);
            implInfoHelper.fillBackImplAttributes(dbImplInfo);
        }

        // Persists the root service id, work plan and fulfillment impl changes whether or not the
        // node branch ran.
        implDao.updateMo(dbImplInfo);
    }
}
