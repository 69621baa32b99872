/*
 * Finds the nearest ancestor whose child-resource set lists this task's resource name and returns
 * an include delegation naming that ancestor's id. Returns null when no ancestor lists it. Unlike
 * the group and on-parent delegators, it does not skip ignored tasks.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.impl.proc;

import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskIncludeDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskIncludeDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTaskIncludeDelegator implements ITaskIncludeDelegator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTaskIncludeDelegator.class);

    @Override
    public TaskIncludeDelegation process(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper){
        TaskNodeWrapper executor = findDirectExecutor(taskWrapper);
        if (executor == null) {
            LOGGER.warn("executor is null.");
            return null;
        }
        return new TaskIncludeDelegation(taskWrapper, executor.getId());
    }

    private TaskNodeWrapper findDirectExecutor(TaskNodeWrapper baseTask) {
        // Walks upward from the direct parent, so the closest including ancestor wins over higher
        // ones; an ancestor with a null set is passed over.
        for (TaskNodeWrapper ancestor = baseTask.getParent(); null != ancestor; ancestor = ancestor.getParent()) {
            Set<String> childRes = ancestor.getChildResource();
            if (childRes != null && childRes.contains(baseTask.getResourceName())) {
                LOGGER.warn("node {} is included by {}", baseTask, ancestor);
                return ancestor;
            }
        }
        return null;
    }

}
