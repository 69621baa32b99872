/*
 * Read-only view over one graph task node; scalar accessors delegate straight to the node, while
 * parent and child lookups go back through the owning graph wrapper's id index, so callers get the
 * wrappers stored there. The graph wrapper's constructor builds one of these per node and passes
 * itself in.
 */
package com.huawei.dsoe.fulfillment.extensions.model;

import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class TaskNodeWrapper {
    private final TaskNode taskNode;
    private final TaskGraphWrapper graphWrapper;

    public TaskNodeWrapper(TaskNode taskNode, TaskGraphWrapper graphWrapper) {
        this.taskNode = taskNode;
        this.graphWrapper = graphWrapper;
    }

    /**
     * Task ID
     *
     * @return TaskID
     */
    public String getId() {
        return this.taskNode.getTaskId();
    }

    /**
     * 是否忽略任务
     *
     * @return 结果
     */
    public boolean isIgnored() {
        return this.taskNode.isIgnore();
    }

    /**
     * 任务父节点
     *
     * @return ParentTask
     */
    public TaskNodeWrapper getParent() {
        TaskNode parent = this.taskNode.getParent();
        // Looks up the parent by id; returns null when there is no parent, or when the parent's id
        // is empty or not indexed in this graph.
        return parent != null ? this.graphWrapper.getTaskWrapper(parent.getTaskId()) : null;
    }

    /**
     * 任务子节点
     *
     * @return ChildTasks
     */
    public List<TaskNodeWrapper> getChildren() {
        List<TaskNode> childNodes = this.taskNode.getChildren();
        // A null or empty child list yields an immutable empty list, so callers must not add to
        // it.
        if (CollectionUtils.isEmpty(childNodes)) {
            return Collections.emptyList();
        }
        List<TaskNodeWrapper> childList = new ArrayList<>();
        for (TaskNode childNode : childNodes) {
            // Children absent from the index add a null entry rather than being skipped, so the
            // result keeps the node's child order and size.
            childList.add(this.graphWrapper.getTaskWrapper(childNode.getTaskId()));
        }
        return childList;
    }

    /**
     * 任务对应的PackageName
     *
     * @return PackageName
     */
    public String getPackageName() {
        // Unlike the other accessors, this goes through the TOSCA node and throws
        // NullPointerException if getToscaNode returns null.
        return this.taskNode.getToscaNode().getPackageName();
    }

    /**
     * TOSCA服务节点的类型
     *
     * @return 节点类型
     */
    public String getNodeType() {
        return this.taskNode.getNodeType();
    }

    /**
     * 该任务资源包名
     *
     * @return ResourcePackage
     */
    public String getResourcePackage() {
        return this.taskNode.getResourcePackage();
    }

    /**
     * 该任务资源名
     *
     * @return ResourceName
     */
    public String getResourceName() {
        return this.taskNode.getResourceName();
    }

    /**
     * 子任务资源名称
     *
     * @return ChildResource
     */
    public Set<String> getChildResource() {
        return this.taskNode.getChildResource();
    }

    /**
     * 任务Action类型
     *
     * @return ActionType
     */
    public TaskActionType getActionType() {
        return this.taskNode.getActionType();
    }

    /**
     * Task Action Name
     *
     * @return ActionName
     */
    public List<String> getActionNames() {
        return this.taskNode.getActionNames();
    }

    @Override
    public String toString() {
        // Prints the wrapped node, so two wrappers of one node print alike.
        return this.taskNode.toString();
    }
}
