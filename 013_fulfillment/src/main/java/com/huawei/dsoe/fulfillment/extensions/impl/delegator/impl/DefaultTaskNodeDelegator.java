/*
 * Gathers all delegations for one task by asking three optional extensions in a fixed order:
 * include, on-parent, then group. Each extension is looked up through ExtensionMgr and skipped
 * when none is registered, so the result may be empty but is not null. Entries keep that order in
 * the returned list, and each one is logged before returning. A ServiceException from any
 * extension propagates and no partial list is returned.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.extensions.ExtensionMgr;
import com.huawei.dsoe.fulfillment.extensions.delegator.ITaskNodeDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskGroupDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskIncludeDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskOnParentDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskGroupDelegation;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskOnParentDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTaskNodeDelegator implements ITaskNodeDelegator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTaskNodeDelegator.class);

    @Override
    public List<TaskDelegation> process(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        List<TaskDelegation> delegationList = new ArrayList<>();
        parseTaskInclude(taskWrapper, graphWrapper, delegationList);
        parseActionOnParent(taskWrapper, graphWrapper, delegationList);
        parseTaskGroup(taskWrapper, graphWrapper, delegationList);
        delegationList.forEach(delegation -> LOGGER.warn("delegation : {}", delegation));
        return delegationList;
    }

    private void parseTaskInclude(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper, List<TaskDelegation> delegationList)
            throws ServiceException {
        ITaskIncludeDelegator includeDelegator = ExtensionMgr.getExtension(ITaskIncludeDelegator.class);
        if (includeDelegator != null) {
            // The include extension yields one delegation or null; addIgnoreNull drops the null,
            // which DefaultTaskIncludeDelegator returns when no ancestor includes the task.
            CollectionUtils.addIgnoreNull(delegationList, includeDelegator.process(taskWrapper, graphWrapper));
        }
    }

    private void parseActionOnParent(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper, List<TaskDelegation> delegationList)
            throws ServiceException {
        ITaskOnParentDelegator parentDelegator = ExtensionMgr.getExtension(ITaskOnParentDelegator.class);
        if (parentDelegator != null) {
            List<TaskOnParentDelegation> list = parentDelegator.process(taskWrapper, graphWrapper);
            // A null or empty list adds nothing.
            if (CollectionUtils.isNotEmpty(list)) {
                delegationList.addAll(list);
            }
        }
    }

    /**
     * The default group extension returns an empty list for ignored tasks and one entry per
     * distinct group name otherwise.
     */
    private void parseTaskGroup(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper, List<TaskDelegation> delegationList) throws ServiceException {
        ITaskGroupDelegator groupDelegator = ExtensionMgr.getExtension(ITaskGroupDelegator.class);
        if (groupDelegator != null) {
            List<TaskGroupDelegation> list = groupDelegator.process(taskWrapper, graphWrapper);
            if (CollectionUtils.isNotEmpty(list)) {
                delegationList.addAll(list);
            }
        }
    }
}
