/*
 * Contract for turning one task node, looked up within its graph context, into a list of
 * delegation records of any kind; implementations may throw ServiceException.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import java.util.List;

public interface ITaskNodeDelegator {
    /**
     * 委派执行
     *
     * @param client  委派客户
     * @param context 委派上下文
     * @return 委派结果
     */
    List<TaskDelegation> process(TaskNodeWrapper client, TaskGraphWrapper context) throws ServiceException;
}
