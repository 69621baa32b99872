/*
 * Contract for running one task node from a message and reporting the outcome through the given
 * callback.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.model.TaskNode;

public interface ITaskHandler {
    void executeTask(Message inputTask, TaskNode taskNode, ITaskExecCallback callback) throws ServiceException;
}
