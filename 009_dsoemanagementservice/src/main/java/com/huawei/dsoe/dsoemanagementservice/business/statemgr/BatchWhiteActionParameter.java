/*
 * Action parameter for a batch that implements IActionParameter directly instead of extending the
 * abstract base. Provision state, intent state, result and task progress are kept as plain fields
 * on this object. Update time and log text are routed to the current service of the root
 * WhiteActionParameter. Request info and the extension context come from the batch request info
 * passed in, so a batch and its root can carry different request info.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.DSOEContextUtil;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.innermodel.api.ImplResult;

public class BatchWhiteActionParameter implements IActionParameter {

    private ProvisionStateEnum intentProvisionState;

    private ProvisionStateEnum provisionState;

    private ImplResult implResult;

    private WhiteActionParameter rootParameter;

    private RequestInfo batchRequestInfo;

    /**
     * Null until set; success() is written to tolerate that.
     */
    private IStateMgr.TaskProgress taskProgress;

    private ActionType actionType;

    /**
     * Defaults to NORMAL like the abstract base, whereas actionType has no default and stays null
     * until setActionType runs.
     */
    private JobType jobType = JobType.NORMAL;

    /**
     * Kept out of Jackson serialization.
     */
    @JsonIgnore
    private final DsoeExtendContext dsoeExtendContext;

    /**
     * The context is built from batchRequestInfo only at this point. A later setBatchRequestInfo
     * changes what getRequestInfo returns but leaves this context as it was.
     */
    public BatchWhiteActionParameter(WhiteActionParameter rootParameter,
        RequestInfo batchRequestInfo) {
        super();
        this.rootParameter = rootParameter;
        this.batchRequestInfo = batchRequestInfo;
        this.dsoeExtendContext = DSOEContextUtil.newDSOEExtendContext(batchRequestInfo);
    }

    @Override
    public JobType getJobType() {
        return this.jobType;
    }

    @Override
    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return this.batchRequestInfo;
    }

    /**
     * Putting the SUCCESS constant first means an unset progress gives false instead of throwing.
     */
    public boolean success() {
        return IStateMgr.TaskProgress.SUCCESS.equals(this.taskProgress);
    }

    /**
     * Writes the same field as setTaskProgress, so whichever setter ran last decides what
     * success() returns.
     */
    @Override
    public void setFinishProgress(IStateMgr.TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }

    /**
     * Needs a root parameter whose data parameter has a current service; the time is stored there,
     * not on this object.
     */
    @Override
    public void setUpdateTime(long time) {
        this.getRootParameter().getDataParameter().getCurrService()
            .setUpdateTime(TimeConverterUtil.timeLongToStr(time));

    }

    @Override
    public String getLogInfo() {
        return LogHelper.log(this.getRootParameter().getDataParameter().getCurrService());
    }

    @Override
    public DsoeExtendContext getDsoeContext() {
        return this.dsoeExtendContext;
    }

    /**
     * Unlike ActionParameter, the states here are stored enums rather than names parsed from a
     * service, so no ServiceException can arise, and both start null.
     */
    @Override
    public ProvisionStateEnum getIntentProvisionState() {
        return intentProvisionState;
    }

    @Override
    public void setIntentProvisionState(
        ProvisionStateEnum intentProvisionState) {
        this.intentProvisionState = intentProvisionState;
    }

    @Override
    public ProvisionStateEnum getProvisionState() {
        return provisionState;
    }

    @Override
    public void setProvisionState(ProvisionStateEnum provisionState) {
        this.provisionState = provisionState;
    }

    public ImplResult getImplResult() {
        return implResult;
    }

    public void setImplResult(ImplResult implResult) {
        this.implResult = implResult;
    }

    public WhiteActionParameter getRootParameter() {
        return rootParameter;
    }

    public void setRootParameter(WhiteActionParameter rootParameter) {
        this.rootParameter = rootParameter;
    }

    public RequestInfo getBatchRequestInfo() {
        return batchRequestInfo;
    }

    public void setBatchRequestInfo(RequestInfo batchRequestInfo) {
        this.batchRequestInfo = batchRequestInfo;
    }

    public IStateMgr.TaskProgress getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(IStateMgr.TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

}
