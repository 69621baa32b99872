/*
 * Holds per-task execution settings fixed at construction: job type, dry-run mode, whether lower
 * services are provisioned, and pass-through request headers. Both dry-run checks compare with the
 * enum constant first, so a null dryRunAction makes both return false.
 */
package com.huawei.dsoe.fulfillment.common.bean;

import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.Map;

/**
 * 任务执行过程的环境或控制参数
 *
 */
public class MessageCtrlParam {
    /**
     * 任务工作类型
     */
    private final TaskJobType jobType;

    /**
     * 预演/执行类型
     */
    private final DryRunAction dryRunAction;

    /**
     * 需要通知下层 Fulfillment、Negotiation、Atomic
     */
    private final boolean provisionLowerService;

    /**
     * 请求头【透传用】
     */
    private final Map<String, String> reqHeader;

    /**
     * True only when the action is DRYRUN; COMMIT and null both give false.
     */
    public boolean isDryRunNormal() {
        return DryRunAction.DRYRUN.equals(this.dryRunAction);
    }

    public boolean isDryRunCommit() {
        return DryRunAction.COMMIT.equals(this.dryRunAction);
    }

    public MessageCtrlParam(TaskJobType jobType, DryRunAction dryRunAction, boolean provisionLowerService, Map<String, String> reqHeader) {
        this.jobType = jobType;
        this.dryRunAction = dryRunAction;
        this.provisionLowerService = provisionLowerService;
        this.reqHeader = reqHeader;
    }

    public TaskJobType getJobType() {
        return jobType;
    }

    public DryRunAction getDryRunAction() {
        return dryRunAction;
    }

    public boolean isProvisionLowerService() {
        return provisionLowerService;
    }

    /**
     * Returns the stored map itself, so changes made by a caller are seen by every holder of this
     * object.
     */
    public Map<String, String> getReqHeader() {
        return reqHeader;
    }
}
