/*
 * Contract for the include kind: unlike the group and parent contracts, it returns a single
 * delegation naming one target task id, not a list.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

public interface ITaskIncludeDelegator {
    /**
     * 委派执行
     *
     * @param client  委派客户
     * @param context 委派上下文
     * @return 委派结果
     */
    TaskIncludeDelegation process(TaskNodeWrapper client, TaskGraphWrapper context) throws ServiceException;
}
