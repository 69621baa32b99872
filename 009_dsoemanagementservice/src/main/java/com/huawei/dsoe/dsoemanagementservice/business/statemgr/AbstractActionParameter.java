/*
 * Holds the execution settings and progress that each action parameter of this kind carries, while
 * subclasses supply the typed payload D, the request info, the log text and the controller-check
 * result. The flags start permissive: lower-service provisioning and async execution are on, the
 * job type is NORMAL, progress is 0 and task progress is INIT. success() reads the task progress
 * written by setFinishProgress, so callers set the finish progress before asking whether the
 * action succeeded.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

/**
 * D is the payload type returned by getDataParameter; ActionParameter binds it to
 * ActionDataParameter.
 */
public abstract class AbstractActionParameter<D> {

    private boolean provisionLowerService = true;

    private boolean asyncExecute = true;

    private ActionType actionType;

    private JobType jobType = JobType.NORMAL;

    private boolean rollbackUnCommited;

    private boolean manualRollback;

    private IStateMgr.TaskProgress taskProgress;

    private int progress;

    private boolean saveDBOnce;

    /**
     * Free-form policy string, null until set; nothing in this class interprets it.
     */
    private String rollbackPolicy;

    /**
     * Only the action type comes from the caller and the other fields are reset here. taskProgress
     * gets INIT so that success() has a value to compare before any finish progress is set.
     */
    public AbstractActionParameter(ActionType actionType) {
        this.actionType = actionType;
        this.rollbackUnCommited = false;
        this.manualRollback = false;
        this.progress = 0;
        this.taskProgress = IStateMgr.TaskProgress.INIT;
    }

    public abstract boolean isControllerCheckError();

    public abstract D getDataParameter();

    public boolean isProvisionLowerService() {
        return provisionLowerService;
    }

    public void setProvisionLowerService(boolean provisionLowerService) {
        this.provisionLowerService = provisionLowerService;
    }

    public boolean isAsyncExecute() {
        return asyncExecute;
    }

    public void setAsyncExecute(boolean asyncExecute) {
        this.asyncExecute = asyncExecute;
    }

    public boolean isSaveDBOnce() {
        return saveDBOnce;
    }

    public void setSaveDBOnce(boolean saveDBOnce) {
        this.saveDBOnce = saveDBOnce;
    }

    public String getRollbackPolicy() {
        return rollbackPolicy;
    }

    public void setRollbackPolicy(String rollbackPolicy) {
        this.rollbackPolicy = rollbackPolicy;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    /**
     * True only when the last finish progress is SUCCESS; INIT or any other value gives false.
     * This calls equals on the field, so a null passed to setFinishProgress would make it throw.
     */
    public boolean success() {
        return this.taskProgress.equals(IStateMgr.TaskProgress.SUCCESS);
    }

    /**
     * Despite the parameter name, any TaskProgress may be passed here, and it overwrites the value
     * that success() checks.
     */
    public void setFinishProgress(IStateMgr.TaskProgress success) {
        this.taskProgress = success;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isRollbackUnCommited() {
        return rollbackUnCommited;
    }

    public void setRollbackUnCommited(boolean isRollbackUnCommited) {
        this.rollbackUnCommited = isRollbackUnCommited;
    }

    public boolean isManualRollback() {
        return manualRollback;
    }

    public void setManualRollback(boolean isManualRollback) {
        this.manualRollback = isManualRollback;
    }

    public abstract RequestInfo getRequestInfo();

    public abstract String getLogInfo();
}
