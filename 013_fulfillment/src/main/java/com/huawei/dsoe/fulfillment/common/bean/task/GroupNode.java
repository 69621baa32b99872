/*
 * Base for synthetic group boundary nodes in a task graph. Each node gets a fresh UUID as both its
 * task id and key id, a new ToscaNode with resource name group, and the graph id and packaging of
 * the task node it is built from. Subclasses only supply the phase, which is joined to the group
 * name to form the single action name. Every group node reports an UPDATE action.
 */
package com.huawei.dsoe.fulfillment.common.bean.task;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组节点
 *
 */
public abstract class GroupNode extends TaskNode {

    private static final String GROUP_ID = "groupId";
    private static final String RESULT = "beginResult";

    private final String group;

    private final String flag;

    public GroupNode(String group, String flag, TaskNode taskNode) {
        super(new ToscaNode());
        setTaskId(UUIDUtils.createUuid());
        setKeyId(getTaskId());
        this.group = group;
        this.flag = flag;
        this.setTaskGraphId(taskNode.getTaskGraphId());
        // The source node may lack a ToscaNode; the package name then stays unset, while the
        // resource package is still copied.
        if (taskNode.getToscaNode() != null) {
            getToscaNode().setPackageName(taskNode.getToscaNode().getPackageName());
        }
        getToscaNode().setResourcePackage(taskNode.getResourcePackage());
        getToscaNode().setResourceName("group");
        getToscaNode().setNodeId(getTaskId());
        // An empty NodeInstance is set so getPropertyMap can read its attributes without a null
        // draft.
        getToscaNode().setCurrDraftNode(new NodeInstance());
    }

    @Override
    public List<String> getActionNames() {
        return Collections.singletonList(this.group + "_" + this.getPhase());
    }

    @Override
    public TaskActionType getActionType() {
        return TaskActionType.UPDATE;
    }

    protected abstract String getPhase();

    @Override
    public Map<String, Object> getPropertyMap() {
        // Exposes this node's own id as groupId and the draft node's attributes as beginResult.
        Map<String, Object> map = new HashMap<>();
        map.put(GROUP_ID, this.getTaskId());
        map.put(RESULT, this.getToscaNode().getCurrDraftNode().getAttributes());
        return map;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + "group=" + '\'' + group + "[" + flag + "]' " + super.toString();
    }

    public String getFlag() {
        return flag;
    }
}
