/*
 * Marks the start of a task group; its phase "begin" makes the single action name, for example
 * g1_begin for group g1.
 */
package com.huawei.dsoe.fulfillment.common.bean.task;

import com.huawei.dsoe.fulfillment.model.TaskNode;

/**
 * 分组开始节点
 *
 */
public class GroupBeginNode extends GroupNode {

    public GroupBeginNode(String group, String flag, TaskNode taskNode) {
        super(group, flag, taskNode);
    }

    @Override
    protected String getPhase() {
        return "begin";
    }
}
