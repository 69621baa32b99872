/*
 * Instance policy holding a condition template and a primary key template.
 */
package com.huawei.dsoe.metamodel;

public interface InstancePolicyIf extends InstancePolicy {

    JsonPlusFunctionTpl getCondition();

    JsonPlusFunctionTpl getPrimaryKey();
}
