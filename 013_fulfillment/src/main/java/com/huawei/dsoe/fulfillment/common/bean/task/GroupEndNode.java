/*
 * Marks the end of a task group, where phase "end" gives the action name group_end, and keeps the
 * begin task id passed in by the caller.
 */
package com.huawei.dsoe.fulfillment.common.bean.task;

import com.huawei.dsoe.fulfillment.model.TaskNode;

/**
 * 分组结束节点
 *
 */
public class GroupEndNode extends GroupNode {
    private final String beginTaskId;

    public GroupEndNode(String group, String flag, TaskNode taskNode, String beginTaskId) {
        super(group, flag, taskNode);
        this.beginTaskId = beginTaskId;
    }

    @Override
    protected String getPhase() {
        return "end";
    }

    public String getBeginTaskId() {
        return beginTaskId;
    }
}
