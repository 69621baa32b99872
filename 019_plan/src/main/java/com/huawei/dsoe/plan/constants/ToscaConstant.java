/*
 * Names the get_attribute function, its expected parameter count of two, and an allocation key.
 */
package com.huawei.dsoe.plan.constants;

public interface ToscaConstant {

    String FUNC_GET_ATTR = "get_attribute";
    int GET_ATTR_PARAMS = 2;

    String ALLOCATION = "allocation";
}
