/*
 * Contract for the on-parent kind: given a task and its graph context, returns a list of
 * delegations, each naming a parent id and action.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import java.util.List;

public interface ITaskOnParentDelegator {
    /**
     * 委派执行
     *
     * @param client  委派客户
     * @param context 委派上下文
     * @return 委派结果
     */
    List<TaskOnParentDelegation> process(TaskNodeWrapper client, TaskGraphWrapper context) throws ServiceException;
}
