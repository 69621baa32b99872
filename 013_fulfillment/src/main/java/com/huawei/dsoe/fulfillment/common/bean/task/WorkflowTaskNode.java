/*
 * Task node for one workflow step: its task id comes from the step's id rather than the inherited
 * field, and its action type is always WORKFLOW. Properties, activities and the failure flag are
 * set by callers after construction and returned as stored, with properties null until
 * setPropertyMap runs.
 */
package com.huawei.dsoe.fulfillment.common.bean.task;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.workflow.StepInstance;

import java.util.List;
import java.util.Map;

/**
 * Workflow任务节点
 *
 */
public class WorkflowTaskNode extends TaskNode {

    private boolean useByFailure;

    private List<Map<String, String>> activities;

    private Map<String, Object> properties;

    private final StepInstance step;

    public WorkflowTaskNode(ToscaNode toscaNode, StepInstance step) {
        super(toscaNode);
        this.step = step;
    }

    @Override
    public TaskActionType getActionType() {
        return TaskActionType.WORKFLOW;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.properties = propertyMap;
    }

    @Override
    public Map<String, Object> getPropertyMap() {
        return properties;
    }

    /**
     * Requires a non-null step; the id is read from the step on every call, so it always follows
     * the step instance.
     */
    @Override
    public String getTaskId() {
        return step.getId();
    }

    public boolean isUseByFailure() {
        return useByFailure;
    }

    public void setUseByFailure(boolean useByFailure) {
        this.useByFailure = useByFailure;
    }

    public List<Map<String, String>> getActivities() {
        return activities;
    }

    public void setActivities(List<Map<String, String>> activities) {
        this.activities = activities;
    }

    public StepInstance getStep() {
        return step;
    }
}
