/*
 * Instance policy holding templates for an iteration source, a primary key and a condition.
 */
package com.huawei.dsoe.metamodel;

public interface InstancePolicyForeach extends InstancePolicy {

    JsonPlusFunctionTpl getForeach();

    JsonPlusFunctionTpl getPrimaryKey();

    JsonPlusFunctionTpl getCondition();
}
