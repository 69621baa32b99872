/*
 * Holds the three function templates of a per-item instance policy: the value to iterate, the
 * primary key and a condition, exposed through the InstancePolicyForeach interface getters and
 * filled by setters.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.InstancePolicyForeach;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

class InstancePolicyForeachImpl implements InstancePolicyForeach {
    /**
     * Each template is null until its setter is called; the getters return the stored object
     * without copying it.
     */
    private JsonPlusFunctionTpl foreach;
    private JsonPlusFunctionTpl primaryKey;
    private JsonPlusFunctionTpl condition;

    @Override
    public JsonPlusFunctionTpl getForeach() {
        return foreach;
    }

    @Override
    public JsonPlusFunctionTpl getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public JsonPlusFunctionTpl getCondition() {
        return condition;
    }

    public void setForeach(JsonPlusFunctionTpl foreach) {
        this.foreach = foreach;
    }

    public void setPrimaryKey(JsonPlusFunctionTpl primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setCondition(JsonPlusFunctionTpl condition) {
        this.condition = condition;
    }
}
