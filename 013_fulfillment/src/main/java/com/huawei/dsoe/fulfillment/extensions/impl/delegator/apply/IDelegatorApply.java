package com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;

import java.util.List;

/**
 * IDelegatorApply
 *
 */
public interface IDelegatorApply {
    /**
     * apply action.
     * @param delegations delegation list.
     * @param graphWrapper TaskGraph wrapper object.
     * @param message common message.
     * @throws ServiceException ServiceException
     */
    void apply(List<TaskDelegation> delegations,
            TaskGraphWrapper graphWrapper, Message message) throws ServiceException;

    /**
     * get delegation type support.
     * @return DelegationType
     */
    DelegateType getSupportType();
}
