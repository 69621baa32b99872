package com.huawei.dsoe.fulfillment.business.execution.concurrency;

import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

/**
 * Implementations must leave a finished status for the node in the map, because the graph executor
 * waits until every status in it is finished.
 */
public interface ITaskExecutor {

    /**
     * 执行某个节点
     * @param taskNode taskNode
     * @param message message
     * @param taskStatusMap taskStatusMap
     */
    void doTaskNode(TaskNode taskNode, Message message, Map<String, TaskStatus> taskStatusMap);

}
