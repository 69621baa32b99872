/*
 * Base record linking a client task to its delegation target, its kind and a free-form parameter;
 * the subclasses fix the kind and build the Delegator themselves.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator;

import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class TaskDelegation {
    // 委派任务的客户任务
    private TaskNodeWrapper client;
    // 当前委派任务的名称与关联信息
    private Delegator delegator;
    // 委派类型
    private DelegateType type;
    // 存储委派类型中的公共信息
    private Object parameter;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public TaskDelegation(TaskNodeWrapper client, Delegator delegator, DelegateType type, Object parameter) {
        this.client = client;
        this.delegator = delegator;
        this.type = type;
        this.parameter = parameter;
    }
}
