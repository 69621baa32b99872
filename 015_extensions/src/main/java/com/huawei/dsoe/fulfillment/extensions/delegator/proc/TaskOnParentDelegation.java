/*
 * On-parent delegation: the parent task id and parent action become the Delegator's id and action
 * name; name and parameter stay null.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator.proc;

import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.Delegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

public class TaskOnParentDelegation extends TaskDelegation {

    /**
     * Neither argument is validated here.
     */
    public TaskOnParentDelegation(TaskNodeWrapper client, String parentID, String parentAction) {
        super(client, new Delegator(parentID, null, parentAction), DelegateType.ON_PARENT, null);
    }
}
