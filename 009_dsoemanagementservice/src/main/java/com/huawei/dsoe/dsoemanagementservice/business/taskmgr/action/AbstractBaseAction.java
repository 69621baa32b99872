/*
 * Holds what every action shares: the four provision states TaskMgr moves a parameter into after a
 * begin, success, failure or rollback-success result. It also holds injected DAOs and helpers for
 * rollback checks, persisting request errors and reading implementation records. Subclasses supply
 * doTask, retryTask, rollbackTask and the exception wrappers declared by IAction.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBaseAction <T extends IActionParameter> implements IAction<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBaseAction.class);

    /**
     * Injected by the container; an instance built with new outside it leaves both DAOs null, and
     * the helpers that use them would fail.
     */
    @Resource
    protected RequestDao requestDao;

    @Resource
    protected ImplDao implDao;

    /**
     * Fixed at construction; TaskMgr reads them through the getters to pick the parameter's next
     * state.
     */
    private final ProvisionStateEnum enterState;
    private final ProvisionStateEnum successState;
    private final ProvisionStateEnum failedState;
    private final ProvisionStateEnum rollbackState;

    public AbstractBaseAction(ProvisionStateEnum enterState,
        ProvisionStateEnum successState,
        ProvisionStateEnum failedState,
        ProvisionStateEnum rollbackState) {
        this.enterState = enterState;
        this.successState = successState;
        this.failedState = failedState;
        this.rollbackState = rollbackState;
    }

    @Override
    public ProvisionStateEnum getEnterState() {
        return enterState;
    }

    @Override
    public ProvisionStateEnum getSuccessState() {
        return successState;
    }

    @Override
    public ProvisionStateEnum getFailedState() {
        return failedState;
    }

    @Override
    public ProvisionStateEnum getRollbackState() {
        return rollbackState;
    }

    /**
     * 回滚Action需要的通用校验工作
     * @param taskInfo the taskInfo
     * @throws ServiceException
     */
    protected void checkRollbackAction(TaskInfo taskInfo)
            throws ServiceException {
        // A missing task is reported as an inner-process failure rather than surfacing later as a
        // NullPointerException.
        if (null == taskInfo) {
            LOGGER.error("taskInfo is null.");
            throw new InnerServiceException(
                    "management.inner_process.failed",
                    new String[] {
                            "taskInfo is null"});
        }

        // Only CREATE and MODIFY tasks can be rolled back; any other action value is rejected,
        // with its name as the message argument.
        if(!ActionEnum.CREATE.equals(taskInfo.getAction())
                && !ActionEnum.MODIFY.equals(taskInfo.getAction())) {
            LOGGER.error("The taskInfo.action not support to rollback: {}",
                    taskInfo.getAction());
            throw new InnerServiceException(
                    "rollback.opertype.validatefailed",
                    new String[] {
                            taskInfo.getAction().name()});
        }
    }

    /**
     * 回写错误状态
     *
     * @param requestInfo the requestInfo
     * @param errorInfo the ErrorInfo
     * @param progress the progress
     * @throws ServiceException
     */
    protected void updateRequestError(RequestInfo requestInfo, String errorInfo, int progress)
            throws ServiceException {
        requestInfo.setErrorInfo(errorInfo);
        requestInfo.setProgress(progress);

        // The request counts as finished only when progress equals END_PROGRESS exactly; any other
        // value leaves it "false" and sets no finish time.
        requestInfo.setIsFinished(
            progress == RequestProgressEnum.END_PROGRESS.getValue()
                ? "true"
                : "false");
        if ("true".equals(requestInfo.getIsFinished())) {
            requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        }
        // Persists every field set above in one update; the caller's RequestInfo object has also
        // been changed in place.
        requestDao.updateMo(requestInfo);
    }

    /**
     * 根据Id读取DB的Implement
     *
     * @param implId the implId
     * @return ImplInfo
     * @throws ServiceException the ServiceException
     */
    protected ImplInfo readCurrImpl(String implId) throws ServiceException {
        return implDao.getMoById(implId);
    }

    /**
     * True only when the record exists and carries a fulfillment implementation; a null record
     * gives false instead of an exception.
     */
    protected boolean isFulImplExist(ImplInfo implInfo) {
        return implInfo != null && implInfo.getFulfillmentImpl() != null;
    }
}
