/*
 * Contract for the group kind: given a task and its graph context, returns a list of group
 * delegations, each carrying a group name and flag.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import java.util.List;

public interface ITaskGroupDelegator {
    /**
     * 委派执行
     *
     * @param client  委派客户
     * @param context 委派上下文
     * @return 委派结果
     */
    List<TaskGroupDelegation> process(TaskNodeWrapper client, TaskGraphWrapper context) throws ServiceException;
}
