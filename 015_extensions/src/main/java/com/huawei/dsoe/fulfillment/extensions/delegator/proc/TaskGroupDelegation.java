/*
 * Group-kind delegation: the group name becomes the Delegator's name, leaving id and action null,
 * and the group flag is stored as the parameter.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.Delegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

public class TaskGroupDelegation extends TaskDelegation {

    public TaskGroupDelegation(TaskNodeWrapper client, String groupName, String groupFlag) {
        // Reading the flag back needs a cast from Object.
        super(client, new Delegator(null, groupName, null), DelegateType.GROUP, groupFlag);
    }
}
