/*
 * Instance policy that carries only a quantity template.
 */
package com.huawei.dsoe.metamodel;

public interface InstancePolicyQuantity extends InstancePolicy {

    JsonPlusFunctionTpl getQuantity();
}
