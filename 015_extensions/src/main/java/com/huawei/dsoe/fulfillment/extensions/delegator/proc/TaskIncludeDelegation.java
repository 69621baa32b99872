/*
 * Include-kind delegation: only the target task id is set on the Delegator; name, action name and
 * parameter stay null.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.Delegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

public class TaskIncludeDelegation extends TaskDelegation {

    /**
     * The id is not checked against the graph here.
     */
    public TaskIncludeDelegation(TaskNodeWrapper client, String delegatorID) {
        super(client, new Delegator(delegatorID, null, null), DelegateType.INCLUDE, null);
    }
}
