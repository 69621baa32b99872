/*
 * Resumes tasks suspended in PEND. For each action, a pending node is switched to EXECUTING and
 * run through the normal template path, while any other node returns success without work.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResumeTaskHandler extends BaseTaskHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResumeTaskHandler.class);

    @Override
    ActionResult executeSingleAction(Message message, TaskNode taskNode) throws ServiceException {
        if (!isPending(taskNode)) {
            LOGGER.warn("resumePendingTask: no need to retry. {}", taskNode.toString());
            return ActionResult.ACTION_SUCCESS;
        }
        // Setting EXECUTING here means later actions of the same node no longer see PEND, so they
        // return success without running.
        taskNode.setStatus(TaskStatus.EXECUTING);
        return execActionNormal(message, taskNode);
    }

    private boolean isPending(TaskNode taskNode) {
        return Objects.nonNull(taskNode) && TaskStatus.PEND.equals(taskNode.getStatus());
    }
}
