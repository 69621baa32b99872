/*
 * Holds the parsed quantity template of a quantity-based instance policy; InstancePolicyParser
 * sets it once after parsing.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.InstancePolicyQuantity;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

class InstancePolicyQuantityImpl implements InstancePolicyQuantity {

    private JsonPlusFunctionTpl quantity;

    @Override
    public JsonPlusFunctionTpl getQuantity() {
        return this.quantity;
    }

    public void setQuantity(final JsonPlusFunctionTpl quantity) {
        this.quantity = quantity;
    }
}
