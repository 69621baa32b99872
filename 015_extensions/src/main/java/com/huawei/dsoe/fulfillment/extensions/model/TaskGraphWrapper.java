/*
 * Wraps a task graph and indexes its nodes by task id, so node wrappers can resolve parent and
 * child links back to the shared wrapper instances. The index is built once in the constructor and
 * is not refreshed if the graph changes later; job type and task info are only carried along.
 */
package com.huawei.dsoe.fulfillment.extensions.model;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.api.TaskInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TaskGraphWrapper {
    private final MutableGraph<TaskNode> graph;
    private final Map<String, TaskNodeWrapper> taskMap = new HashMap<>();
    private final TaskJobType jobType;
    private final TaskInfo taskInfo;

    public TaskGraphWrapper(TaskInfo taskInfo, TaskJobType jobType, MutableGraph<TaskNode> graph) {
        this.taskInfo = taskInfo;
        this.jobType = jobType;
        this.graph = graph;
        // Needs the graph set first; each wrapper built here receives this not yet fully
        // constructed instance.
        initTaskMap();
    }

    private void initTaskMap() {
        Set<TaskNode> nodes = this.graph.nodes();
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }
        for (TaskNode node : nodes) {
            // Nodes with a duplicate task id keep only the last one iterated.
            this.taskMap.put(node.getTaskId(), new TaskNodeWrapper(node, this));
        }
    }

    public TaskNodeWrapper getTaskWrapper(String taskID) {
        // Null or empty ids return null, as do ids not in the map.
        return StringUtils.isNotEmpty(taskID) ? this.taskMap.get(taskID) : null;
    }

    public TaskJobType getJobType() {
        return jobType;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }
}
