/*
 * Instance policy holding a list of route pattern strings plus route result and condition
 * templates.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;

public interface InstancePolicyRoutePattern extends InstancePolicy{

    List<String> getRoutePattern();

    JsonPlusFunctionTpl getRouteResult();

    JsonPlusFunctionTpl getCondition();
}
