/*
 * Holds the condition and primary key function templates of a conditional instance policy, set
 * through setters and read through the InstancePolicyIf interface.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.InstancePolicyIf;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

public class InstancePolicyIfImpl implements InstancePolicyIf {
    private JsonPlusFunctionTpl condition;

    private JsonPlusFunctionTpl primaryKey;

    @Override
    public JsonPlusFunctionTpl getCondition() {
        return condition;
    }

    @Override
    public JsonPlusFunctionTpl getPrimaryKey() {
        return primaryKey;
    }

    public void setCondition(JsonPlusFunctionTpl condition) {
        this.condition = condition;
    }

    public void setPrimaryKey(JsonPlusFunctionTpl primaryKey) {
        this.primaryKey = primaryKey;
    }

}
